package app.session;

import java.util.HashMap;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class SessionMapOwner {
    public HashMap sessions;
}
