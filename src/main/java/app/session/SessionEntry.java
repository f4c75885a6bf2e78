package app.session;

import java.util.concurrent.Future;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class SessionEntry {
    public Future future;
}
