package app.remote;

import com.sunmi.posrouter.sdk.helper.remote.RunMethod;

/**
 * The kind of request pending on the remote router link; NONE when there is none.
 */
public final class RunMethodHolder {
    public volatile RunMethod runMethod = RunMethod.NONE;
}
