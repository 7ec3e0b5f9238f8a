package com.jaltedex.service.aidl.insider;

parcelable ISecurityStatus;
