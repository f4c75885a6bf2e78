/*
 * Abstract session state whose public fields (context, legacy stub, player wrapper and listener,
 * cached player info) callers read and replace directly. Subclasses implement controller lookup,
 * media button handling, command updates and paged child browsing, which returns a ResultFuture.
 */
package app.session;

import android.content.Context;
import android.content.Intent;
import app.future.ResultFuture;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class SessionState {
    public Context context;
    public LegacySessionStub legacyStub;
    public SessionBridge playerWrapper;
    public Hook playerListener;
    public Object playerInfo;
    public Object listener;

    public abstract Boolean computeFlag();

    public abstract void setAvailableCommands(Object commands);

    public abstract BaseHolder currentController();

    public abstract boolean handleMediaButtonIntent(BaseHolder controller, Intent intent);

    public abstract ResultFuture getChildren(BaseHolder controller, String parentId, int page, int pageSize, BrowseParams params);
}
