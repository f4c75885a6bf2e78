package session;

import androidx.media3.common.Player;
import java.util.HashMap;

/** A library type named by PlaybackService's copied MediaSessionService code; declared only. */
public abstract class SessionRecord {
    public static final Object STATIC_LOCK = new Object();
    public static final HashMap SESSIONS = new HashMap();

    public SessionImpl impl;

    public abstract Player getPlayer();
}
