package com.jaltedex.service.aidl.rki;

parcelable ICsrResponse;
