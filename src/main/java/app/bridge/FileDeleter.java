/*
 * Coroutine body that deletes the local audio file kept for one id. invoke builds a fresh copy
 * through create and runs invokeSuspend directly, which asks the activity's OfflineStore for the
 * file and returns the delete outcome as a Boolean, or null when the store has no file.
 */
package app.bridge;

import com.torbetro.wave.MainActivity;

import java.io.File;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class FileDeleter extends SuspendLambda implements Function2<Object, Object, Object> {

    public final MainActivity activity;
    public final String fileId;

    public FileDeleter(MainActivity activity, String fileId, Continuation completion) {
        super(2, completion);
        this.activity = activity;
        this.fileId = fileId;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((FileDeleter) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new FileDeleter(this.activity, this.fileId, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failure passed in as the resume value is rethrown here before any work is done.
        ResultKt.throwOnFailure(result);
        OfflineStore offlineStore = this.activity.store;
        // If the activity has no store yet, the call ends with an exception and nothing is
        // deleted.
        if (offlineStore == null) {
            o1.h_2.h("store");
            throw null;
        }
        String id = this.fileId;
        o1.h_2.b(id);
        File audioFile = offlineStore.getAudioFile(id);
        if (audioFile != null) {
            return Boolean.valueOf(audioFile.delete());
        }
        return null;
    }
}
