package app.bridge;

import com.torbetro.wave.DownloadWorker;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Carries the label and result through `DownloadWorker.c`. */
public final class DownloadContinuation extends ContinuationImpl {

    public final DownloadWorker this$0;

    public Object result;
    public int label;

    public DownloadContinuation(DownloadWorker downloadWorker, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = downloadWorker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the top bit marks this continuation as resumed, and c reads that flag on
        // re-entry.
        this.label |= Integer.MIN_VALUE;
        return this$0.doWork(this);
    }
}
