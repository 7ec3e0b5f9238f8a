/*
 * Gives a single shared handle to GsonUtils' Gson instance.
 */
package app.util;

import com.google.gson.Gson;
import com.sunmi.payment.l3andremoteroutersdk.utils.GsonUtils;

public final class JsonCodec {
    public static final Gson gson = GsonUtils.GSON;
}
