package com.jaltedex.service.aidl.rki;

parcelable ITR34KeyResponse;
