package com.jaltedex.service.aidl.pinpad;

parcelable IPinOption;
