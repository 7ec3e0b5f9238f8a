package com.jaltedex.service.aidl.cardreader;

parcelable IReadValueResponse;
