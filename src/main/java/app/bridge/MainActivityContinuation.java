/*
 * Holds the state of MainActivity.handleCommand across a suspension point.
 */
package app.bridge;

import com.torbetro.wave.MainActivity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuation state for `MainActivity.handleCommand`. */
public final class MainActivityContinuation extends ContinuationImpl {

    public final MainActivity activity;

    public Object input;
    public String pendingKey;
    public String pendingValue;
    public int label;

    public MainActivityContinuation(MainActivity activity, ContinuationImpl continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.input = result;
        // The top bit of label marks a resumed call. handleCommand is then re-entered with null
        // arguments and this continuation, which carries the stored result.
        this.label |= Integer.MIN_VALUE;
        return activity.handleCommand(null, null, this);
    }
}
