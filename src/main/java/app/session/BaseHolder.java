/*
 * An immutable record of one connected controller: its process identity as a SessionInfo, two
 * version numbers, a trusted flag, its callback object and the bundle of connection hints. Every
 * field is final and is set once in the constructor.
 */
package app.session;

import android.os.Bundle;
import app.compat.SessionInfo;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public final class BaseHolder {
    public final SessionInfo info;
    public final int libraryVersion;
    public final int interfaceVersion;
    public final boolean trusted;
    public final Object callback;
    public final Bundle connectionHints;

    public BaseHolder(SessionInfo info, int libraryVersion, int interfaceVersion, boolean trusted, Object callback, Bundle connectionHints) {
        this.info = info;
        this.libraryVersion = libraryVersion;
        this.interfaceVersion = interfaceVersion;
        this.trusted = trusted;
        this.callback = callback;
        this.connectionHints = connectionHints;
    }
}
