package com.thoughtfocus.sunmi.aidl.server;

parcelable TeldaRioBean;
