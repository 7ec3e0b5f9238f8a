package app.util;

import com.google.gson.Gson;

public final class JsonCodec {
    public static final Gson gson = new Gson();
}
