package app.bridge;

import com.torbetro.wave.MainActivity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuation state for `MainActivity.handleCommand`. */
public final class MainActivityContinuation extends ContinuationImpl {

    public final MainActivity this$0;

    public Object input;
    public String pendingKey;
    public String pendingValue;
    public int label;

    public MainActivityContinuation(MainActivity mainActivity, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.input = obj;
        // The top bit tells handleCommand that this is a resumption.
        this.label |= Integer.MIN_VALUE;
        // The null arguments are ignored on re-entry, because the saved fields carry the state
        // instead.
        return this$0.handleCommand(null, null, this);
    }
}
