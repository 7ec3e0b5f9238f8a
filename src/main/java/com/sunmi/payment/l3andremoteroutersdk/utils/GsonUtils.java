/*
 * One Gson built when the class loads, shared by every user of GSON.
 */
package com.sunmi.payment.l3andremoteroutersdk.utils;

import com.google.gson.Gson;

public final class GsonUtils {
    public static final Gson GSON = new Gson();
}
