/*
 * Runs one of many unrelated deferred actions through a single Runnable, chosen by an integer type
 * code fixed at construction. Each instance carries two untyped slots, target and clock, whose
 * real classes depend on the type code. run() casts them to what that branch expects, so a
 * mismatched pair fails with ClassCastException only when the task runs. The branches cover player
 * and analytics events, work-execution notices, connectivity classification, media controller
 * callback registration, legacy browse and custom-command replies, session setup and teardown, and
 * applying playback state updates. Instances hold no state beyond the three final fields, so
 * posting the same instance twice repeats the action.
 */
package app.session.dispatch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import app.analytics.AnalyticsCollector;
import app.analytics.EventTime;
import app.audio.AudioHolder;
import app.check.NullChecks;
import app.compat.ControllerImpl;
import app.compat.CustomActionResult;
import app.compat.FrameworkCallback;
import app.compat.MediaToken;
import app.compat.PendingResult;
import app.compat.SessionBinder;
import app.compat.SessionCompat;
import app.compat.SessionCompatImpl;
import app.compat.SessionInfo;
import app.compat.StubCallback;
import app.constraint.ConstraintListener;
import app.core.PendingCall;
import app.core.TaskEvent;
import app.event.AnalyticsEvent;
import app.frame.RemoteEvent;
import app.future.BaseFuture;
import app.future.CancelledState;
import app.future.DirectExecutor;
import app.future.ObservableFuture;
import app.future.ResultFuture;
import app.internal.StateTracker;
import app.launch.WorkLauncher;
import app.media.ListenerAdapter;
import app.media.MediaSize;
import app.media.Period;
import app.media.Timeline;
import app.model.ControllerCompat;
import app.model.PlayerCallbackHolder;
import app.model.StateHolder;
import app.model.WorkId;
import app.model.WorkScheduler;
import app.playback.SessionDelta;
import app.player.AudioSessionListener;
import app.player.Counters;
import app.player.MediaSizeEvent;
import app.player.PlaybackInfo;
import app.player.PlayerComponentListener;
import app.player.SessionItem;
import app.player.SessionRecord;
import app.player.TimelineImpl;
import app.render.RemoteBridge;
import app.runner.RunnableTask;
import app.session.BaseHolder;
import app.session.BrowseParams;
import app.session.BrowserHolder;
import app.session.BrowserLegacy;
import app.session.BrowserOwner;
import app.session.BrowserRequest;
import app.session.BrowserResult;
import app.session.BrowserUtil;
import app.session.CallbackOwner;
import app.session.CallbackPayload;
import app.session.CallbackTask;
import app.session.FutureUtil;
import app.session.Hook;
import app.session.IntValueEvent;
import app.session.LegacySessionStub;
import app.session.MediaCallback;
import app.session.MediaControllerOwner;
import app.session.PageCallback;
import app.session.PageTask;
import app.session.RemoteBinder;
import app.session.ResultState;
import app.session.SessionBridge;
import app.session.SessionCommandEvent;
import app.session.SessionEntry;
import app.session.SessionMapOwner;
import app.session.SessionRemoval;
import app.session.SessionState;
import app.session.TaskResult;
import app.tracker.ConstraintTracker;
import app.tracker.ReceiverHolder;
import app.tracker.ValueObserver;
import app.util.Logger;
import app.util.NetworkTypeObserver;
import app.util.Platform;
import app.util.TelephonyListener;
import app.util.ValueConsumer;
import app.util.Verify;
import app.work.ExecutionListener;
import app.bridge.TaskExecutor;
import app.work.WorkContext;
import app.work.WorkToken;

/**
 * Codes 0 to 28 have their own branches; any other code, negative or from 29 up, falls to the
 * default branch, which treats target as a SessionRecord and clock as a SessionDelta.
 */
public final class SessionTaskRunnable implements Runnable {
    /**
     * Selects the branch of run(); fixed once constructed.
     */
    public final int type;
    /**
     * The object acted on; its expected class is decided by type, and run() casts it without
     * checking.
     */
    public final Object target;
    /**
     * Second argument to the chosen branch: a value, an event, a context, a list, a token or a
     * callback, depending on type.
     */
    public final Object clock;

    /**
     * Callers must pair type with a target and clock of the classes that branch casts to; nothing
     * is validated here.
     */
    public SessionTaskRunnable(int type, Object target, Object clock) {
        this.type = type;
        this.target = target;
        this.clock = clock;
    }

    // The controller is not kept; only the session and the task are stored.
    public SessionTaskRunnable(SessionState session, BaseHolder controller, Runnable task) {
        // Fixes type 20, whose branch only null-checks the session and then runs the task on the
        // current thread.
        this.type = 20;
        this.target = session;
        this.clock = task;
    }

    @Override
    public final void run() {
        // Initial value used only by the connectivity branch (type 12); it survives when the
        // mobile subtype switch hits subtypes 1 or 2, which break out without assigning.
        int networkType = 3;
        // Used only by the default branch, which clears it when no discontinuity is pending or the
        // new position matches the current one.
        boolean positionDiscontinuity = true;
        switch (this.type) {
            case 0:
                ((ValueConsumer) this.target).accept(clock);
                return;
            case 1:
                ((EventHost) this.target).handleEvent((TaskEvent) clock);
                return;
            // Only dereferences the tracker's value, so the task throws NullPointerException when
            // it is null and otherwise has no effect.
            case 2:
                {
                    ((StateTracker) ((ControllerCompat) this.target).callbacks).value.getClass();
                    return;
                }
            case 3:
                {
                    PlayerCallbackHolder holder = (PlayerCallbackHolder) this.target;
                    // getClass() here only forces a NullPointerException on a null holder before
                    // anything is changed.
                    holder.getClass();
                    int sdkInt = Platform.SDK_INT;
                    SessionRecord player = ((PlayerComponentListener) holder.owner).player;
                    // Stores the new size on the player before notifying, so listeners that read
                    // player.mediaSize see the same value the event carries.
                    MediaSize mediaSize = player.mediaSize = (MediaSize) clock;
                    MediaSizeEvent event = new MediaSizeEvent(mediaSize);
                    player.listeners.sendEvent(25, event);
                    return;
                }
            case 4:
                {
                    PlayerCallbackHolder holder = (PlayerCallbackHolder) this.target;
                    Counters counters = (Counters) clock;
                    holder.getClass();
                    synchronized (counters) {}
                    // The event time is built from the queue tracker's reading period, and the
                    // counters are then sent under event id 1020.
                    PlayerComponentListener listener = (PlayerComponentListener) holder.owner;
                    int sdkInt = Platform.SDK_INT;
                    AnalyticsCollector analytics = listener.player.analytics;
                    EventTime eventTime = analytics.createEventTime((MediaPeriodId) analytics.queueTracker.readingPeriod);
                    analytics.sendEvent(eventTime, 1020, new AnalyticsEvent(eventTime, counters));
                    return;
                }
            case 5:
                {
                    TaskExecutor executor = (TaskExecutor) this.target;
                    WorkId workId = (WorkId) clock;
                    // The whole loop runs under executor.lock, so changes to the listener list
                    // made under that lock cannot interleave with delivery; each listener gets the
                    // work id with false.
                    synchronized (executor.lock) {
                        for (ExecutionListener listener : (ArrayList<ExecutionListener>) executor.listeners) {
                            listener.onExecuted(workId, false);
                        }
                    }
                    return;
                }
            case 6:
                ((WorkScheduler) ((WorkLauncher) this.target).scheduler).stopWork((WorkToken) clock, 3);
                return;
            case 7:
                {
                    // currentState is read again for each listener, so a state change during the
                    // loop can reach later listeners with a different value.
                    Iterator iterator = ((List) this.target).iterator();
                    while (iterator.hasNext()) {
                        ((ConstraintListener) iterator.next()).onChanged(((ConstraintTracker) clock).currentState);
                    }
                    return;
                }
            case 8:
                {
                    // A null UUID throws at toString(); the string is null-checked before being
                    // passed to cancel.
                    String id = ((UUID) clock).toString();
                    NullChecks.checkNotNullValue(id, "id.toString()");
                    ((WorkContext) this.target).cancel(id);
                    return;
                }
            case 9:
                {
                    // The audio manager is stored in the shared static holder before the pending
                    // call runs, so it is already set when that call starts.
                    AudioHolder.audioManager = (AudioManager) ((Context) this.target).getSystemService("audio");
                    ((PendingCall) clock).invoke();
                    return;
                }
            case 10:
                {
                    ValueObserver observer = (ValueObserver) this.target;
                    observer.getClass();
                    Object newValue = clock;
                    // Swaps in the new value first and compares afterwards; an equal value stops
                    // here, and a null old value makes equals throw NullPointerException.
                    Object oldValue = observer.value;
                    observer.value = newValue;
                    if (!oldValue.equals(newValue)) {
                        AudioSessionListener listener = (AudioSessionListener) observer.listener;
                        listener.getClass();
                        ((Integer) oldValue).getClass();
                        // Both old and new values must be Integers; a non-Integer throws
                        // ClassCastException before the player is touched.
                        Integer integer = (Integer) newValue;
                        int intValue = integer;
                        SessionRecord player = listener.player;
                        // verifyThread runs before any message is sent, so both renderer messages
                        // and the listener event 21 carry the same integer only after that check.
                        player.verifyThread();
                        player.sendRendererMessage(1, 10, integer);
                        player.sendRendererMessage(2, 10, integer);
                        IntValueEvent event = new IntValueEvent(intValue, 6);
                        player.listeners.sendEvent(21, event);
                    }
                    return;
                }
            case 11:
                {
                    NetworkTypeObserver observer = (NetworkTypeObserver) this.target;
                    observer.getClass();
                    // Registers for connectivity broadcasts on the context passed as clock.
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                    // A ReceiverHolder of kind 1 wraps the observer; the type 12 branch expects
                    // such a holder as its target and reads the observer back from its owner
                    // field.
                    ReceiverHolder receiver = new ReceiverHolder(1, observer);
                    ((Context) clock).registerReceiver(receiver, filter);
                    return;
                }
            case 12:
                {
                    NetworkTypeObserver observer = (NetworkTypeObserver) ((ReceiverHolder) this.target).owner;
                    observer.getClass();
                    Context context = (Context) clock;
                    // A missing ConnectivityManager, or a SecurityException while reading the
                    // active network, both end at network type 0.
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                    // Maps the active connection to a network type; falls through to 0 when it cannot be determined.
                    resolved: {
                        unknown: {
                            if (connectivityManager != null) {
                                NetworkInfo activeNetworkInfo;
                                try {
                                    activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                                } catch (SecurityException e) {
                                    break unknown;
                                }
                                // No active network, or one that is not connected, gives 1.
                                if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                                    networkType = 1;
                                    break resolved;
                                }
                                // Connection types 0, 4 and 5 go on to the subtype switch; 1 gives
                                // 2, 6 gives 5, 9 gives 7 and any other type gives 8.
                                int connectionType = activeNetworkInfo.getType();
                                if (connectionType != 0) {
                                    if (connectionType == 1) {
                                        networkType = 2;
                                        break resolved;
                                    }
                                    if (connectionType != 4 && connectionType != 5) {
                                        if (connectionType != 6) {
                                            if (connectionType != 9) {
                                                networkType = 8;
                                                break resolved;
                                            }
                                            networkType = 7;
                                            break resolved;
                                        }
                                        networkType = 5;
                                        break resolved;
                                    }
                                }
                                // Subtypes 1 and 2 keep the initial 3; the listed group from 3 to
                                // 17 gives 4; 13 gives 5; 18 gives 2; 20 gives 9 from SDK 29 and
                                // otherwise 0; anything else, such as 16 or 19, gives 6.
                                switch (activeNetworkInfo.getSubtype()) {
                                    case 1:
                                    case 2:
                                        break resolved;
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 14:
                                    case 15:
                                    case 17:
                                        networkType = 4;
                                        break resolved;
                                    case 13:
                                        networkType = 5;
                                        break resolved;
                                    case 18:
                                        networkType = 2;
                                        break resolved;
                                    case 20:
                                        if (Platform.SDK_INT >= 29) {
                                            networkType = 9;
                                            break resolved;
                                        }
                                        // This break only leaves the switch, so control falls out
                                        // of the unknown block to the assignment of 0.
                                        break;
                                    default:
                                        networkType = 6;
                                        break resolved;
                                }
                            }
                        }
                        // Reached only through the unknown block: no manager, a SecurityException,
                        // or subtype 20 below SDK 29.
                        networkType = 0;
                    }
                    // From SDK 31 a result of 5 (for example connection type 0 with subtype 13) is
                    // not reported here directly: a telephony callback is registered and at once
                    // unregistered, and only a RuntimeException during that leads to
                    // updateNetworkType(5).
                    if (Platform.SDK_INT >= 31 && networkType == 5) {
                        try {
                            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                            telephonyManager.getClass();
                            TelephonyListener listener = new TelephonyListener(observer);
                            telephonyManager.registerTelephonyCallback(observer.executor, listener);
                            telephonyManager.unregisterTelephonyCallback(listener);
                        } catch (RuntimeException e) {
                            observer.updateNetworkType(5);
                        }
                    } else {
                        // Every other result, and any result below SDK 31, is reported exactly as
                        // computed.
                        observer.updateNetworkType(networkType);
                    }
                    return;
                }
            case 13:
                ((ValueConsumer) this.target).accept((SessionCommandEvent) clock);
                return;
            case 14:
                {
                    CallbackOwner owner = (CallbackOwner) this.target;
                    CallbackPayload payload = (CallbackPayload) clock;
                    // The payload is stored first, so it is kept even while disconnected; it is
                    // applied at once only when connected, and the follow-up tasks are scheduled
                    // in both cases.
                    owner.payload = payload;
                    if (owner.connected) {
                        owner.apply(payload);
                    }
                    owner.schedule(new CallbackTask(owner, payload, 1), new RunnableTask(1, owner));
                    return;
                }
            case 15:
                {
                    MediaControllerOwner owner = (MediaControllerOwner) this.target;
                    MediaToken token = (MediaToken) clock;
                    // A new ControllerCompat replaces any earlier one on the owner before the
                    // callback is registered on it.
                    ControllerCompat controllerCompat = new ControllerCompat(owner.context, token);
                    owner.controllerCompat = controllerCompat;
                    MediaCallback callback = owner.callback;
                    Handler handler = owner.getHost().handler;
                    if (callback == null) {
                        throw new IllegalArgumentException("callback must not be null");
                    }
                    // Set.add returning false means this callback is already registered; only a
                    // warning is logged and no second registration happens.
                    if (!((Set) controllerCompat.callbacks).add(callback)) {
                        Log.w("MediaControllerCompat", "the callback has already been registered");
                    } else {
                        // Without a host handler, new Handler() binds to the current thread's
                        // Looper, and throws when this thread has none.
                        if (handler == null) {
                            handler = new Handler();
                        }
                        callback.setHandler(handler);
                        ControllerImpl impl = (ControllerImpl) controllerCompat.impl;
                        MediaController controller = impl.controller;
                        FrameworkCallback frameworkCallback = callback.frameworkCallback;
                        frameworkCallback.getClass();
                        controller.registerCallback(frameworkCallback, handler);
                        // The binder check and either registration path run under impl.lock, so
                        // each call either gives the callback a stub or queues it in
                        // pendingCallbacks.
                        synchronized (impl.lock) {
                            SessionBinder binder = impl.token.getExtraBinder();
                            if (binder != null) {
                                StubCallback stub = new StubCallback(callback);
                                // The stub is recorded in callbackMap and on the callback before
                                // the remote call; if that call throws RemoteException both stay
                                // set, message 13 is not posted and only an error is logged.
                                impl.callbackMap.put(callback, stub);
                                callback.stubCallback = stub;
                                try {
                                    binder.registerCallbackStub(stub);
                                    callback.postMessage(13, null, null);
                                } catch (RemoteException e) {
                                    Log.e("MediaControllerCompat", "Dead object in registerCallback.", e);
                                }
                            } else {
                                // No binder yet; register once the session becomes available.
                                callback.stubCallback = null;
                                impl.pendingCallbacks.add(callback);
                            }
                        }
                    }
                    return;
                }
            case 16:
                {
                    BrowserHolder holder = (BrowserHolder) this.target;
                    // Results arriving after the holder is released are dropped.
                    if (!holder.released) {
                        ((BrowserResult) clock).deliver(holder);
                    }
                    return;
                }
            case 17:
                {
                    Future future = (ObservableFuture) this.target;
                    PendingResult result = (CustomActionResult) clock;
                    try {
                        // future.get() blocks this thread until the future completes;
                        // cancellation, failure or interruption sends an error instead of extras.
                        TaskResult taskResult = (TaskResult) future.get();
                        Verify.checkNotNull(taskResult, "SessionResult must not be null");
                        result.sendResult(taskResult.extras);
                    } catch (CancellationException | ExecutionException | InterruptedException e) {
                        Logger.warn("MLSLegacyStub", "Custom action failed", e);
                        result.sendError();
                    }
                    return;
                }
            case 18:
                {
                    BaseFuture future = (ResultFuture) this.target;
                    ArrayList futures = (ArrayList) clock;
                    // Inputs are cancelled only when the aggregate future is in the cancelled
                    // state; cancel(false) does not interrupt running work, and null slots are
                    // skipped.
                    if (future.state instanceof CancelledState) {
                        for (int index = 0; index < futures.size(); index++) {
                            if (futures.get(index) != null) {
                                ((ObservableFuture) futures.get(index)).cancel(false);
                            }
                        }
                    }
                    return;
                }
            case 19:
                {
                    BrowserOwner owner = (BrowserOwner) this.target;
                    owner.getClass();
                    int index = 0;
                    while (true) {
                        // Each request is answered on its own; the loop returns once index passes
                        // the last request, so an empty list returns at once.
                        ArrayList requests = (ArrayList) clock;
                        if (index >= requests.size()) {
                            return;
                        }
                        BrowserRequest request = (BrowserRequest) requests.get(index);
                        Bundle options = request.options;
                        PendingResult result = request.result;
                        BrowserLegacy legacy = owner.legacy;
                        int page;
                        int pageSize;
                        if (options != null) {
                            try {
                                // The class loader is set before reading so parcelled extras can
                                // be unpacked; a BadParcelableException answers that request with
                                // null and moves on to the next one.
                                options.setClassLoader(legacy.impl.context.getClassLoader());
                                // Missing keys read as -1, which the check below turns into the
                                // defaults.
                                page = options.getInt("android.media.browse.extra.PAGE", -1);
                                pageSize = options.getInt("android.media.browse.extra.PAGE_SIZE", -1);
                            } catch (BadParcelableException e) {
                                result.sendResult(null);
                                index++;
                                continue;
                            }
                        } else {
                            page = 0;
                            pageSize = Integer.MAX_VALUE;
                        }
                        // Invalid paging falls back to one unbounded page: page 2 with size 0, for
                        // example, becomes page 0 with size Integer.MAX_VALUE.
                        if (page < 0 || pageSize < 1) {
                            page = 0;
                            pageSize = Integer.MAX_VALUE;
                        }
                        BrowseParams params = BrowserUtil.toParams(legacy.impl.context, options);
                        BaseHolder controller = request.controller;
                        // The children future is transformed by a PageTask, and a PageCallback
                        // attached with DirectExecutor.INSTANCE sends the page to the pending
                        // result once it completes.
                        ResultFuture future = Platform.transform(legacy.impl.getChildren(controller, request.parentId, page, pageSize, params), new PageTask(legacy, 1));
                        future.addListener(new PageCallback(future, result, 1), DirectExecutor.INSTANCE);
                        index++;
                    }
                }
            case 20:
                {
                    ((SessionState) this.target).getClass();
                    ((Runnable) clock).run();
                    return;
                }
            case 21:
                {
                    // computeFlag runs on the current thread and its Boolean completes the future
                    // passed as clock.
                    Boolean value = ((SessionState) this.target).computeFlag();
                    ((ResultFuture) clock).set(value);
                    return;
                }
            case 22:
                {
                    SessionState session = (SessionState) this.target;
                    LegacySessionStub legacyStub = session.legacyStub;
                    SessionBridge bridge = (SessionBridge) clock;
                    // The bridge becomes the session's player wrapper first; a Hook over session
                    // and bridge is then adapted, added to the player's listeners and kept as
                    // playerListener.
                    session.playerWrapper = bridge;
                    Hook hook = new Hook(session, bridge);
                    // verifyThread is checked before the listener is added to the player.
                    bridge.verifyThread();
                    ListenerAdapter adapter = new ListenerAdapter(bridge, hook);
                    SessionRecord player = bridge.player;
                    player.getClass();
                    player.listeners.add(adapter);
                    session.playerListener = hook;
                    try {
                        // Keeps the checked exception reachable for the catch below.
                        if (false) {
                            throw (RemoteException) null;
                        }
                        // Legacy controllers are told of the new player with argument 0; a
                        // RemoteException is logged and setup continues.
                        legacyStub.controllers.notifyPlayerChanged(0, bridge);
                    } catch (RemoteException e) {
                        Logger.error("MediaSessionImpl", "Exception in using media1 API", e);
                    }
                    // The framework session is set active before player info and commands are
                    // refreshed.
                    SessionCompat sessionCompat = legacyStub.sessionCompat;
                    ((SessionCompatImpl) sessionCompat.impl).session.setActive(true);
                    Iterator iterator = ((ArrayList) sessionCompat.activeListeners).iterator();
                    if (iterator.hasNext()) {
                        iterator.next().getClass();
                        throw new ClassCastException();
                    }
                    // Player info and available commands are read from the bridge last, after its
                    // listener is attached.
                    session.playerInfo = bridge.createPlayerInfo();
                    session.setAvailableCommands(bridge.getCommands());
                    return;
                }
            case 23:
                {
                    Future future = (ObservableFuture) this.target;
                    TaskResult result;
                    try {
                        // Cancellation maps to result code 1 and failure or interruption to -1, so
                        // the receiver gets a code even when the command does not produce a
                        // result.
                        result = (TaskResult) future.get();
                        Verify.checkNotNull(result, "SessionResult must not be null");
                    } catch (CancellationException e) {
                        Logger.warn("MediaSessionLegacyStub", "Custom command cancelled", e);
                        result = new TaskResult(1);
                    } catch (ExecutionException | InterruptedException e) {
                        Logger.warn("MediaSessionLegacyStub", "Custom command failed", e);
                        result = new TaskResult(-1);
                    }
                    Bundle extras = result.extras;
                    ((ResultReceiver) clock).send(result.resultCode, extras);
                    return;
                }
            case 24:
                {
                    SessionState session = (SessionState) this.target;
                    // Without a current controller, a placeholder BaseHolder is built with two -1
                    // values and the package of the intent's component, or the fixed service class
                    // name when the intent has none.
                    BaseHolder controller = session.currentController();
                    Intent intent = (Intent) clock;
                    if (controller == null) {
                        ComponentName component = intent.getComponent();
                        String packageName = component != null ? component.getPackageName()
                                : "androidx.media3.session.MediaSessionService";
                        controller = new BaseHolder(new SessionInfo(-1, -1, packageName), 1007001300, 7, false, null, Bundle.EMPTY);
                    }
                    // An intent the session does not handle is only logged.
                    if (!session.handleMediaButtonIntent(controller, intent)) {
                        Logger.info("MSessionService", "Ignored unrecognized media button intent.");
                    }
                    return;
                }
            case 25:
                {
                    HashMap sessions = ((SessionMapOwner) this.target).sessions;
                    SessionRemoval removal = (SessionRemoval) clock;
                    // The removal object itself is the map key; when no entry is found nothing is
                    // released, but the session's listener is still cleared.
                    SessionEntry entry = (SessionEntry) sessions.remove(removal);
                    if (entry != null) {
                        FutureUtil.release(entry.future);
                    }
                    removal.session.listener = null;
                    return;
                }
            case 26:
                {
                    ResultState state = (ResultState) this.target;
                    state.getClass();
                    // Looks up the controller by the remote binder; an unknown binder changes
                    // nothing.
                    IBinder binder = ((RemoteBinder) clock).asBinder();
                    StateHolder registry = state.registry;
                    BaseHolder controller = registry.getController(binder);
                    if (controller != null) {
                        registry.removeController(controller);
                    }
                    return;
                }
            // Disconnects the given controller directly through the registry, without a binder
            // lookup.
            case 27:
                ((ResultState) this.target).registry.disconnect((BaseHolder) clock);
                return;
            case 28:
                ((RemoteBridge) this.target).onEvent((RemoteEvent) clock);
                return;
            default:
                {
                    SessionRecord player = (SessionRecord) this.target;
                    SessionDelta delta = (SessionDelta) clock;
                    // Subtracts this delta's acknowledged operations from the pending count; state
                    // is applied only when the count reaches exactly 0, so 3 pending minus 2
                    // leaves 1 and nothing is applied until a later delta brings it to 0.
                    int pendingAcks = player.pendingOperationAcks -= delta.operationAcks;
                    // A discontinuity is latched with its reason so it survives deltas that arrive
                    // while acks are still pending; a later delta without one keeps the earlier
                    // reason.
                    if (delta.positionDiscontinuity) {
                        player.pendingDiscontinuityReason = delta.discontinuityReason;
                        player.pendingDiscontinuity = true;
                    }
                    if (pendingAcks == 0) {
                        Timeline timeline = ((PlaybackInfo) delta.playbackInfo).timeline;
                        // Going from a non-empty to an empty timeline resets the masking window
                        // index to -1 and the masking position to 0.
                        if (!player.playbackInfo.timeline.isEmpty() && timeline.isEmpty()) {
                            player.maskingWindowIndex = -1;
                            player.maskingWindowPositionMs = 0L;
                        }
                        if (!timeline.isEmpty()) {
                            // Each item takes the matching child timeline; checkState fails when
                            // the counts differ, before any item is changed.
                            List timelines = Arrays.asList(((TimelineImpl) timeline).timelines);
                            Verify.checkState(timelines.size() == player.items.size());
                            for (int index = 0; index < timelines.size(); index++) {
                                ((SessionItem) player.items.get(index)).timeline = (Timeline) timelines.get(index);
                            }
                        }
                        boolean hasPendingDiscontinuity = player.pendingDiscontinuity;
                        // The position stays at -9223372036854775807L, which is Long.MIN_VALUE +
                        // 1, whenever no discontinuity is reported.
                        long discontinuityPositionUs = -9223372036854775807L;
                        if (hasPendingDiscontinuity) {
                            // A pending discontinuity is dropped when the new playback info starts
                            // in the same period at exactly the current position.
                            if (((PlaybackInfo) delta.playbackInfo).periodId.equals(player.playbackInfo.periodId) && ((PlaybackInfo) delta.playbackInfo).startPositionUs == player.playbackInfo.positionUs) {
                                positionDiscontinuity = false;
                            }
                            if (positionDiscontinuity) {
                                // For content in a non-empty timeline the start is moved into
                                // window time by adding the period's offset: start 2,000,000 us
                                // plus positionInWindowUs 500,000 gives 2,500,000; for ads or an
                                // empty timeline the start position is used as is.
                                if (!timeline.isEmpty() && !((PlaybackInfo) delta.playbackInfo).periodId.isAd()) {
                                    PlaybackInfo info = (PlaybackInfo) delta.playbackInfo;
                                    MediaPeriodId periodId = info.periodId;
                                    long startPositionUs = info.startPositionUs;
                                    Object periodUid = periodId.periodUid;
                                    Period period = player.period;
                                    // getPeriodByUid fills the shared player.period object in
                                    // place, overwriting what it held before.
                                    timeline.getPeriodByUid(periodUid, period);
                                    discontinuityPositionUs = startPositionUs + period.positionInWindowUs;
                                } else {
                                    discontinuityPositionUs = ((PlaybackInfo) delta.playbackInfo).startPositionUs;
                                }
                            }
                        } else {
                            discontinuityPositionUs = -9223372036854775807L;
                            positionDiscontinuity = false;
                        }
                        // The latch is cleared before updatePlaybackInfo, so this update consumes
                        // the pending discontinuity and its reason.
                        player.pendingDiscontinuity = false;
                        player.updatePlaybackInfo((PlaybackInfo) delta.playbackInfo, 1, positionDiscontinuity, player.pendingDiscontinuityReason, discontinuityPositionUs, -1, false);
                    }
                    return;
                }
        }
    }
}
