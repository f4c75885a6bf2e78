package app.audio;

import android.media.AudioManager;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public final class AudioHolder {
    public static AudioManager audioManager;
}
