/*
 * Orders library track JSON objects: mode 0 by album title ascending, and any other mode by the
 * played value, largest first.
 */
package app.bridge;

import java.util.Comparator;

import org.json.JSONObject;

public final class SortComparator
implements Comparator {
    public final int mode;

    public SortComparator(int n2) {
        this.mode = n2;
    }

    @Override
    public final int compare(Object object, Object object2) {
        switch (this.mode) {
            case 0: {
                // ascending by album name
                String album = ((JSONObject) object).optString("album");
                String album2 = ((JSONObject) object2).optString("album");
                // String.compareTo is case-sensitive, so Zoo sorts before apple.
                return album == album2 ? 0 : album == null ? -1 : album2 == null ? 1 : album.compareTo(album2);
            }
            default: {
                // most recently played first
                Long played = ((JSONObject) object2).optLong("played");
                Long played2 = ((JSONObject) object).optLong("played");
                // optLong reads a missing played value as 0, so such entries sort last.
                return played == played2 ? 0 : played.compareTo(played2);
            }
        }
    }
}
