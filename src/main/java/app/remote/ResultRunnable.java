package app.remote;

import android.os.Bundle;

/** The Runnable a result receiver posts to its handler: hands the result to onResult. */
public final class ResultRunnable implements Runnable {
    public final CallbackProxy proxy;
    public final int resultCode;
    public final Bundle resultData;

    public ResultRunnable(CallbackProxy proxy, int resultCode, Bundle resultData) {
        this.proxy = proxy;
        this.resultCode = resultCode;
        this.resultData = resultData;
    }

    @Override
    public void run() {
        proxy.onResult(resultCode, resultData);
    }
}
