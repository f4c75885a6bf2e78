package L0;

import android.os.Bundle;

import app.remote.CallbackProxy;

/** The Runnable a result receiver posts to its handler: hands the result to onResult. */
public final class i_2 implements Runnable {
    public final CallbackProxy proxy;
    public final int resultCode;
    public final Bundle resultData;

    public i_2(CallbackProxy proxy, int resultCode, Bundle resultData) {
        this.proxy = proxy;
        this.resultCode = resultCode;
        this.resultData = resultData;
    }

    @Override
    public void run() {
        proxy.onResult(resultCode, resultData);
    }
}
