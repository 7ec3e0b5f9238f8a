/*
 * Puts the response into slot 0 of a shared array, then opens a ConditionVariable so a thread
 * waiting on it can read it.
 */
package app.router;

import android.os.ConditionVariable;

// Sync response handler
public final class ResultWaiter extends ResultHandler {
    public final String[] result;
    public final ConditionVariable latch;

    public ResultWaiter(String[] result, ConditionVariable latch) {
        super();
        this.result = result;
        this.latch = latch;
    }

    @Override
    public final void onResponse(String response) {
        result[0] = response;
        latch.open();
    }
}
