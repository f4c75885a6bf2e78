package arraymap;

import androidx.collection.ArrayMap;

/** The session map of PlaybackService's copied library code: androidx's ArrayMap. */
public final class SessionMap extends ArrayMap {
}
