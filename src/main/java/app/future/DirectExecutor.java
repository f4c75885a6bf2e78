package app.future;

import com.google.common.util.concurrent.MoreExecutors;
import java.util.concurrent.Executor;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public final class DirectExecutor {
    public static final Executor INSTANCE = MoreExecutors.directExecutor();
}
