package app.bridge;

import com.torbetro.wave.DownloadWorker;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Carries the label and result through `DownloadWorker.doWork`. */
public final class DownloadContinuation extends ContinuationImpl {

    public final DownloadWorker worker;

    public Object result;
    public int label;

    public DownloadContinuation(DownloadWorker worker, ContinuationImpl continuation) {
        super(continuation);
        this.worker = worker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the top bit marks this continuation as resumed, and doWork reads that flag on
        // re-entry.
        this.label |= Integer.MIN_VALUE;
        return worker.doWork(this);
    }
}
