package com.jaltedex.service.aidl.transaction;

parcelable ITransOption;
