package com.jaltedex.service.aidl.insider;

parcelable IBacklightResponse;
