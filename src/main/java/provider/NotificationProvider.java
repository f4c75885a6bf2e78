package provider;

import session.NotificationProviderBuilder;

/** A library type named by PlaybackService's copied MediaSessionService code; declared only. */
public final class NotificationProvider {
    public final NotificationProviderBuilder builder;

    public NotificationProvider(NotificationProviderBuilder builder) {
        this.builder = builder;
    }
}
