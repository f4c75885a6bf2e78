package app.bridge;

import com.torbetro.wave.MainActivity;

import java.io.File;

import kotlin.ResultKt;
import kotlin.Unit;

/**
 * Coroutine body that deletes the stored audio file for one id. Unlike WantRemover, it takes no
 * lock, leaves "wanted" untouched and skips the pin check.
 */
public final class FileDeleter extends i1.g_2 implements n1.p_2 {

    public final MainActivity activity;
    public final String fileId;

    public FileDeleter(MainActivity activity, String str, g1.d_2 completion) {
        super(2, completion);
        this.activity = activity;
        this.fileId = str;
    }

    @Override
    public final Object g(Object scope, Object completion) {
        return ((FileDeleter) i((g1.d_2) completion, (t1.q_2) scope)).k(Unit.INSTANCE);
    }

    @Override
    public final g1.d_2 i(g1.d_2 completion, Object value) {
        return new FileDeleter(this.activity, this.fileId, completion);
    }

    @Override
    public final Object k(Object result) {
        ResultKt.throwOnFailure(result);
        OfflineStore offlineStore = this.activity.store;
        if (offlineStore == null) {
            o1.h_2.h("store");
            throw null;
        }
        String str = this.fileId;
        o1.h_2.b(str);
        File audioFile = offlineStore.getAudioFile(str);
        // Returns null when no file is known, and otherwise the result of the delete.
        if (audioFile != null) {
            return Boolean.valueOf(audioFile.delete());
        }
        return null;
    }
}
