package session;

import android.os.Binder;
import android.os.Handler;
import com.torbetro.wave.PlaybackService;
import java.util.Set;

/** A library type named by PlaybackService's copied MediaSessionService code; declared only. */
public final class ServiceStub extends Binder {
    public final PlaybackService service;

    public ServiceStub(PlaybackService service) {
        this.service = service;
    }

    public Set connectingControllers;
    public Handler handler;
    public Set connectedControllers;
}
