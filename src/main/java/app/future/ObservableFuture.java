package app.future;

import com.google.common.util.concurrent.ListenableFuture;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public interface ObservableFuture extends ListenableFuture {
}
