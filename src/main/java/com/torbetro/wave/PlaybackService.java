/*
 * A media session service that owns one player, one media session and an offline track store, and
 * answers browse, search and playback requests from media controllers. onCreate builds the offline
 * store, the HTTP source options, the player and the session, then starts the queue-save runnable
 * and a start-up coroutine. onDestroy undoes these steps in reverse order. Binding and start
 * intents go to the session stub or the legacy browser stub, or are routed into the session as
 * media buttons or custom notification actions. The field lock guards the session map, the stub,
 * the session manager and the callbacks, and each of these except the session map is created
 * lazily or on create. Static helpers turn the store's JSON library into pages, search hits and
 * playable MediaItems.
 */
package com.torbetro.wave;

import actions.CustomActionTask;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.BasePlayer;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaItem.RequestMetadata;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSourceBitmapLoader;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.session.CacheBitmapLoader;
import androidx.media3.session.CommandButton;
import androidx.media3.session.MediaLibraryService;
import androidx.media3.session.MediaSession;
import androidx.media3.session.SessionCommand;

import app.bridge.BlockRunner;
import app.bridge.CancelCallback;
import app.bridge.Credentials;
import app.bridge.JsonArrayUtilsKt;
import app.bridge.OfflineStore;
import app.bridge.PlaybackListener;
import app.bridge.ServiceStartJob;
import app.bridge.SortComparator;

import callback.ForegroundErrors;
import callback.ServiceCallbacks;
import callback.SessionCallback;
import callback.TaggedRunnable;

import collect.RegularImmutableList;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.SettableFuture;

import compat.BrowserService;
import compat.SessionToken;
import compat.TokenImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import media.MediaMetadataBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import provider.NotificationProvider;

import runner.PlayerRunnable;

import session.BrowserLegacyStub;
import session.CommandButtonBuilder;
import session.ControllerHandle;
import session.ControllerImpl;
import session.ControllerListener;
import session.NotificationProviderBuilder;
import session.NotificationUpdateCallback;
import session.NotificationUpdateTask;
import session.ServiceStub;
import session.SessionImpl;
import session.SessionManager;
import session.SessionRecord;

import app.session.dispatch.SessionTaskRunnable;

import upstream.IndexedRunnable;

import util.Checks;
import util.Log;

public final class PlaybackService extends MediaLibraryService {
   /**
    * Always 0, set once in the static initializer.
    */
   public static final int DEFAULT_STATE;
   /**
    * Created by createLibraryStub and set to null by releaseLibraryStub, in both cases under lock.
    * A bind that arrives after release makes the null check in onBind or resolveBinder throw.
    */
   public ServiceStub sessionStub;
   /**
    * Built lazily under lock by getSessionManager. Outside that method, read it only through that
    * getter.
    */
   public SessionManager sessionManager;
   /**
    * Built lazily under lock by getServiceCallbacks, with state 0 and a back reference to this
    * service.
    */
   public ServiceCallbacks serviceCallbacks;
   /**
    * Assigned in onCreate. Every use first checks that it is set and throws an
    * uninitialized-property error if it is not.
    */
   public ExoPlayer player;
   /**
    * The single session built in onCreate. Media-button intents and legacy browser binds register
    * it in sessions on demand.
    */
   public MediaLibraryService.MediaLibrarySession mediaSession;
   /**
    * The library's inner record of a session, as the copied library code below names it. Nothing
    * sets it here: the library keeps its own.
    */
   public SessionRecord sessionRecord;
   public OfflineStore dataStore;
   /**
    * The HTTP options shared with the player's data source factory. loadTracksById changes their
    * default Authorization header, and that change affects later stream requests.
    */
   public DefaultHttpDataSource.Factory httpHeaders;
   public long lastEventTime;
   public boolean stateFlag;
   /**
    * Guards sessions, sessionStub, sessionManager and serviceCallbacks. getSessionManager calls
    * getServiceCallbacks while it holds this lock, which works because Java monitors are
    * reentrant.
    */
   public final Object lock = new Object();
   public final Handler mainHandler = new Handler(Looper.getMainLooper());
   /**
    * Registered sessions, keyed by their impl id. addSession keeps at most one record per id.
    */
   public final ArrayMap sessions = new ArrayMap();
   /**
    * Runs saveQueueRunnable. onCreate posts it and onDestroy removes it before the final save.
    */
   public final Handler serviceHandler = new Handler(Looper.getMainLooper());
   /**
    * Coroutine scope used by launchAsFuture and the start-up job. onDestroy cancels it, which ends
    * every task launched through it.
    */
   public final CoroutineScope scope;
   public String lastMediaId;
   /**
    * Custom commands behind the three notification buttons. All three share Bundle.EMPTY as their
    * extras.
    */
   public final SessionCommand shuffleCommand;
   public final SessionCommand repeatCommand;
   public final SessionCommand likeCommand;
   public final IndexedRunnable saveQueueRunnable;

   static {
      DEFAULT_STATE = 0;
   }

   /**
    * Combines a fresh root job with the main dispatcher. Launched tasks therefore run on the main
    * thread and are all cancelled together when the scope is cancelled.
    */
   public PlaybackService() {
      CompletableJob job = SupervisorKt.SupervisorJob(null);
      this.scope = CoroutineScopeKt.CoroutineScope(job.plus(Dispatchers.getMain()));
      this.lastMediaId = "";
      Bundle bundle;
      this.shuffleCommand = new SessionCommand("wave.shuffle", bundle = Bundle.EMPTY);
      this.repeatCommand = new SessionCommand("wave.repeat", bundle);
      this.likeCommand = new SessionCommand("wave.like", bundle);
      this.saveQueueRunnable = new IndexedRunnable(2, this);
   }

   /**
    * Launches the task in the service scope through a BlockRunner that holds the future, and
    * registers a CancelCallback on the job's completion. The caller gets the future immediately,
    * before the task has run.
    */
   public static final SettableFuture launchAsFuture(PlaybackService service, Function0 task) {
      SettableFuture future = SettableFuture.create();
      BlockRunner block = new BlockRunner(future, task, null);
      BuildersKt.launch(service.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, block).invokeOnCompletion(new CancelCallback(future));
      return future;
   }

   /**
    * Builds a folder entry that carries only an id and a title. It is marked browsable and not
    * playable, and it has no local configuration, so the player has nothing to load for it.
    */
   public static final MediaItem browseItem(PlaybackService service, String mediaId, String title) {
      service.getClass();
      MediaItem.ClippingConfiguration.Builder clipping = new MediaItem.ClippingConfiguration.Builder();
      List subtitles = Collections.EMPTY_LIST;
      MediaItem.LiveConfiguration.Builder live = new MediaItem.LiveConfiguration.Builder();
      RequestMetadata requestMetadata = RequestMetadata.EMPTY;
      // Throws a NullPointerException here when mediaId is null, before any item is built.
      mediaId.getClass();
      MediaMetadataBuilder builder = new MediaMetadataBuilder();
      builder.title = title;
      builder.isBrowsable = Boolean.TRUE;
      builder.isPlayable = Boolean.FALSE;
      builder.mediaType = 20;
      MediaMetadata metadata = builder.build();
      return new MediaItem.Builder().setMediaId(mediaId).setClippingConfiguration(clipping.build()).setSubtitleConfigurations(subtitles)
            .setLiveConfiguration(live.build()).setMediaMetadata(metadata).setRequestMetadata(requestMetadata).build();
   }

   // Returns the requested page of the list, or an empty list for a negative page or a page size below 1.
   public static final List page(PlaybackService service, ArrayList list, int page, int pageSize) {
      // Example: page 2, size 10, a list of 25. The offset is 20, start is 20, and end 30 is
      // clamped to 25, giving indices 20 to 24. Page 3 gives an offset of 30, clamped to start 25
      // and end 25, which is an empty sublist rather than an error.
      if (page >= 0 && pageSize >= 1) {
         long size = pageSize;
         // The product is computed as a long because size is a long, so a large page number cannot
         // overflow int before the clamp.
         long offset = page * size;
         long count = list.size();
         int start = (int) (offset > count ? count : offset);
         long end = start + size;
         long total = list.size();
         // Returns a subList view backed by the caller's list, not a copy.
         return list.subList(start, (int) (end > total ? total : end));
      }
      return EmptyList.INSTANCE;
   }

   // Sends the stored "listen:" events while online and removes each one sent; stops at the first failure.
   public static final synchronized void flushPendingListens(PlaybackService service) {
      OfflineStore store = service.dataStore;
      if (store == null) {
         Intrinsics.throwUninitializedPropertyAccessException("store");
         throw null;
      }
      // While offline nothing is read or sent, and the pending events stay in the preferences.
      if (store.isOnline()) {
         OfflineStore prefsStore = service.dataStore;
         if (prefsStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("store");
            throw null;
         }
         Map all = prefsStore.prefs.getAll();
         Intrinsics.checkNotNullExpressionValue(all, "getAll(...)");
         // Matching entries are collected into their own map first, so the sends below iterate
         // over a fixed set while the preferences are being edited.
         LinkedHashMap pending = new LinkedHashMap<>();
         for (Map.Entry entry : (Set<Map.Entry>) all.entrySet()) {
            String key = (String) entry.getKey();
            Intrinsics.checkNotNull(key);
            if (StringsKt.startsWith(key, "listen:", false)) {
               pending.put(entry.getKey(), entry.getValue());
            }
         }
         Iterator iterator = pending.entrySet().iterator();
         Object outcome;
         do {
            if (!iterator.hasNext()) {
               return;
            }
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            try {
               OfflineStore postStore = service.dataStore;
               if (postStore == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("store");
                  throw null;
               }
               // Example: the entry "listen:abc" with value 42 is posted as
               // {"id":42,"event":"abc"}.
               JSONObject event = new JSONObject().put("id", value);
               Intrinsics.checkNotNull(key);
               postStore.request("/api/listen", event.put("event", StringsKt.removePrefix(key, "listen:")), null);
               OfflineStore editStore = service.dataStore;
               if (editStore == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("store");
                  throw null;
               }
               // The entry is removed only after postJson returns without throwing. A failed send
               // keeps its entry for the next flush.
               editStore.prefs.edit().remove(key).apply();
               outcome = Unit.INSTANCE;
            } catch (Throwable e) {
               // Any throwable from the post or the edit is captured as the outcome instead of
               // escaping the method.
               outcome = ResultKt.createFailure(e);
            }
         } while (!(outcome instanceof Result.Failure));
         return;
      }
   }

   public static final ArrayList searchTracks(PlaybackService service, String query) {
      // Lowercasing with Locale.ROOT keeps matching independent of the device language. The track
      // text is lowercased the same way.
      String lowered = query.toLowerCase(Locale.ROOT);
      Intrinsics.checkNotNullExpressionValue(lowered, "toLowerCase(...)");
      // Splits the query on runs of whitespace. Example: "  Blue  Moon" splits to "", "blue",
      // "moon", and the blank filter below leaves the terms blue and moon.
      Pattern pattern = Pattern.compile("\\s+");
      Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
      Matcher matcher = pattern.matcher(lowered);
      Iterable parts;
      // With no whitespace in the query, the whole lowered string becomes the single part.
      if (!matcher.find()) {
         parts = CollectionsKt.listOf(lowered.toString());
      } else {
         ArrayList split = new ArrayList<>(10);
         int start = 0;
         do {
            split.add(lowered.subSequence(start, matcher.start()).toString());
            start = matcher.end();
         } while (matcher.find());
         split.add(lowered.subSequence(start, lowered.length()).toString());
         parts = split;
      }
      ArrayList terms = new ArrayList<>();
      for (Object part : parts) {
         // Removes empty pieces produced by leading or trailing whitespace, so a blank query
         // yields no terms.
         if (!StringsKt.isBlank((String) part)) {
            terms.add(part);
         }
      }
      OfflineStore store = service.dataStore;
      if (store == null) {
         Intrinsics.throwUninitializedPropertyAccessException("store");
         throw null;
      }
      Iterable tracks = JsonArrayUtilsKt.getObjectList("tracks", store.getLibrary());
      ArrayList matches = new ArrayList<>();
      Iterator iterator = tracks.iterator();
      nextTrack: while (iterator.hasNext()) {
         String[] fields = new String[3];
         Object next = iterator.next();
         JSONObject track = (JSONObject) next;
         fields[0] = track.optString("title");
         fields[1] = track.optString("artist");
         fields[2] = track.optString("album");
         // Title, artist and album are joined with single spaces, so one term may match any of the
         // three fields.
         String text = CollectionsKt.joinToString(ArraysKt.asList(fields), " ", "", "", -1, "...", null).toLowerCase(Locale.ROOT);
         Intrinsics.checkNotNullExpressionValue(text, "toLowerCase(...)");
         // Tracks that are not playable are skipped before any term is checked, so offline
         // searches return only tracks stored locally.
         if (service.isPlayable(track)) {
            // With no terms, every playable track matches.
            if (!terms.isEmpty()) {
               for (String term : (ArrayList<String>) terms) {
                  if (!StringsKt.contains(text, term, false)) {
                     // Every term must occur in the joined text. The first missing term skips the
                     // track.
                     continue nextTrack;
                  }
               }
            }
            matches.add(next);
         }
      }
      return matches;
   }

   public static final ArrayList loadTracksById(PlaybackService service, List ids) {
      OfflineStore store = service.dataStore;
      if (store == null) {
         Intrinsics.throwUninitializedPropertyAccessException("store");
         throw null;
      }
      Iterable tracks = JsonArrayUtilsKt.getObjectList("tracks", store.getLibrary());
      // Sizes the id map from the track count, with a floor of 16.
      int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(tracks, 10));
      int initialCapacity = capacity < 16 ? 16 : capacity;
      LinkedHashMap tracksById = new LinkedHashMap<>(initialCapacity);
      for (Object track : tracks) {
         // If two tracks share an id, the later one replaces the earlier.
         tracksById.put(((JSONObject) track).optString("id"), track);
      }
      OfflineStore onlineStore = service.dataStore;
      if (onlineStore == null) {
         Intrinsics.throwUninitializedPropertyAccessException("store");
         throw null;
      }
      Credentials credentials;
      // Credentials are fetched only while online. Offline they stay null, and tracks without a
      // local file end up without a URI.
      if (onlineStore.isOnline()) {
         OfflineStore credentialStore = service.dataStore;
         if (credentialStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("store");
            throw null;
         }
         credentials = credentialStore.getCredentials();
      } else {
         credentials = null;
      }
      if (credentials != null) {
         DefaultHttpDataSource.Factory headers = service.httpHeaders;
         if (headers == null) {
            Intrinsics.throwUninitializedPropertyAccessException("headers");
            throw null;
         }
         String authorization = "Bearer " + credentials.key;
         // Sets the bearer token as a default header on the shared HTTP options, so later stream
         // requests made by the player also carry it.
         headers.setDefaultRequestProperties(MapsKt.mapOf(new Pair("Authorization", authorization)));
      }
      ArrayList found = new ArrayList<>();
      Iterator iterator = ids.iterator();
      while (iterator.hasNext()) {
         // Results follow the order of ids. Ids not in the library are skipped, and a repeated id
         // yields the track again.
         JSONObject track = (JSONObject) tracksById.get((String) iterator.next());
         if (track != null) {
            found.add(track);
         }
      }
      ArrayList items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(found, 10));
      for (JSONObject track : (ArrayList<JSONObject>) found) {
         // Mask 8 clears the parent id, so each item's media id is the plain track id, while the
         // credentials are kept.
         items.add(toMediaItem(service, track, true, credentials, null, 8));
      }
      ArrayList playable = new ArrayList<>();
      for (Object item : items) {
         // Items that got no URI have no local configuration and are dropped, so the caller
         // receives only items the player can load.
         if (((MediaItem) item).localConfiguration != null) {
            playable.add(item);
         }
      }
      return playable;
   }

   /**
    * Builds a notification button that sends the given session command and shows the given name
    * and icon.
    */
   public static CommandButton createCommandButton(SessionCommand command, String displayName, int iconResId) {
      CommandButtonBuilder builder = new CommandButtonBuilder(0);
      builder.setSessionCommand(command);
      builder.displayName = displayName;
      builder.iconResId = iconResId;
      return builder.build();
   }

   // Bit 4 of mask drops the credentials and bit 8 drops the parent id.
   public static MediaItem toMediaItem(PlaybackService service, JSONObject track, boolean playable, Credentials credentials, String parentId, int mask) {
      try {
         Credentials creds;
         if ((mask & 4) != 0) {
            creds = null;
         } else {
            creds = credentials;
         }
         String parent;
         if ((mask & 8) != 0) {
            parent = null;
         } else {
            parent = parentId;
         }
         // getString throws JSONException when the id is missing. The catch below rethrows it
         // unchanged through sneakyThrow.
         String id = track.getString("id");
         MediaMetadataBuilder builder = new MediaMetadataBuilder();
         builder.title = track.optString("title");
         builder.artist = track.optString("artist");
         builder.albumTitle = track.optString("album");
         builder.isBrowsable = Boolean.FALSE;
         builder.isPlayable = Boolean.TRUE;
         builder.mediaType = 1;
         MediaMetadata metadata = builder.build();
         MediaItem.ClippingConfiguration.Builder clipping = new MediaItem.ClippingConfiguration.Builder();
         List subtitles = Collections.EMPTY_LIST;
         MediaItem.LiveConfiguration.Builder live = new MediaItem.LiveConfiguration.Builder();
         RequestMetadata requestMetadata = RequestMetadata.EMPTY;
         String mediaId;
         // Example: parent "My Mix" and id "t1" give "browse:My%20Mix:t1". Uri.encode escapes
         // characters such as spaces and colons inside the parent.
         if (parent == null) {
            mediaId = id;
         } else {
            mediaId = "browse:" + Uri.encode(parent) + ":" + id;
         }
         mediaId.getClass();
         Uri uri;
         // Non-playable requests never get a URI, so the item has no local configuration.
         if (playable) {
            OfflineStore store = service.dataStore;
            if (store == null) {
               Intrinsics.throwUninitializedPropertyAccessException("store");
               throw null;
            }
            Intrinsics.checkNotNull(id);
            // A locally stored audio file takes precedence over streaming. Streaming is used only
            // when credentials are present.
            File file = store.getAudioFile(id);
            if (file != null) {
               uri = Uri.fromFile(file);
            } else if (creds != null) {
               // Example: id "t1" streams from the credentials' serverUrl followed by
               // "/api/audio/t1".
               uri = Uri.parse(creds.url + "/api/audio/" + id);
            } else {
               uri = null;
            }
            if (uri == null) {
               uri = null;
            }
         } else {
            uri = null;
         }
         // Without a URI the item carries no local configuration.
         return new MediaItem.Builder().setMediaId(mediaId).setClippingConfiguration(clipping.build()).setUri(uri).setSubtitleConfigurations(subtitles)
               .setLiveConfiguration(live.build()).setMediaMetadata(metadata).setRequestMetadata(requestMetadata).build();
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public final void addSession(SessionRecord sessionRecord) {
      boolean released = sessionRecord.impl.isReleased();
      boolean unique = true;
      // Registering a released session throws IllegalStateException.
      Checks.checkState("session is already released", !released);
      SessionRecord existing;
      synchronized (this.lock) {
         existing = (SessionRecord) this.sessions.getOrDefault(sessionRecord.impl.id, null);
         // Throws when a different record already holds this id. Adding the same record again
         // passes and replaces the entry with itself.
         Checks.checkState("Session ID should be unique", existing != null && existing != sessionRecord ? false : unique);
         this.sessions.put(sessionRecord.impl.id, sessionRecord);
      }
      // Only the first registration of an id notifies the session manager, on the main handler.
      // Repeated adds from onStartCommand and resolveBinder are therefore harmless.
      if (existing == null) {
         SessionManager manager = this.getSessionManager();
         Util.postOrRun(this.mainHandler, new PlayerRunnable(this, manager, sessionRecord, 12));
      }
   }

   public final List getChildren(String parentId, JSONObject library) {
      // "recent" is built here from tracks whose played value is above 0. Every other parent id is
      // handled by the store's filterTracks.
      if (Intrinsics.areEqual(parentId, "recent")) {
         Iterable tracks = JsonArrayUtilsKt.getObjectList("tracks", library);
         ArrayList played = new ArrayList<>();
         for (Object track : tracks) {
            if (((JSONObject) track).optLong("played") > 0L) {
               played.add(track);
            }
         }
         // The order comes from SortComparator(1). At most the first 50 tracks in that order are
         // kept.
         List sorted = CollectionsKt.sortedWith(played, new SortComparator(1));
         if (50 >= sorted.size()) {
            // At 50 tracks or fewer, a list copy of the whole sorted result is returned.
            return CollectionsKt.toList(sorted);
         }
         ArrayList recent = new ArrayList<>(50);
         Iterator iterator = sorted.iterator();
         int count = 0;
         while (iterator.hasNext()) {
            recent.add(iterator.next());
            if (++count == 50) {
               break;
            }
         }
         int size = recent.size();
         if (size != 0) {
            if (size != 1) {
               return recent;
            }
            return CollectionsKt.listOf(recent.get(0));
         }
         return EmptyList.INSTANCE;
      }
      OfflineStore store = this.dataStore;
      if (store == null) {
         Intrinsics.throwUninitializedPropertyAccessException("store");
         throw null;
      }
      return store.filterTracks(parentId, library);
   }

   // A track is playable when its file is stored locally or the store is online.
   public final boolean isPlayable(JSONObject track) {
      OfflineStore store = this.dataStore;
      if (store == null) {
         Intrinsics.throwUninitializedPropertyAccessException("store");
         throw null;
      }
      String id = track.optString("id");
      Intrinsics.checkNotNullExpressionValue(id, "optString(...)");
      // A local file makes the track playable even offline. Without one, the result depends only
      // on whether the store is online.
      if (store.getAudioFile(id) == null) {
         OfflineStore onlineStore = this.dataStore;
         if (onlineStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("store");
            throw null;
         }
         if (!onlineStore.isOnline()) {
            return false;
         }
      }
      return true;
   }

   public final ServiceCallbacks getServiceCallbacks() {
      ServiceCallbacks callbacks;
      synchronized (this.lock) {
         // Created at most once, under lock, and reused by every later caller.
         if (this.serviceCallbacks == null) {
            ServiceCallbacks created = new ServiceCallbacks();
            created.state = 0;
            created.service = this;
            this.serviceCallbacks = created;
         }
         callbacks = this.serviceCallbacks;
      }
      return callbacks;
   }

   public final SessionManager getSessionManager() {
      SessionManager manager;
      synchronized (this.lock) {
         if (this.sessionManager == null) {
            // Throws when called before the service has a base context, meaning before onCreate.
            Checks.checkNotNull(this.getBaseContext(), "Accessing service context before onCreate()");
            NotificationProviderBuilder builder = new NotificationProviderBuilder(this.getApplicationContext());
            Checks.checkState(!builder.built);
            NotificationProvider provider = new NotificationProvider(builder);
            // Marks the builder as used, so a second build attempt on it would fail the state
            // check above.
            builder.built = true;
            this.sessionManager = new SessionManager(this, provider, this.getServiceCallbacks());
         }
         manager = this.sessionManager;
      }
      return manager;
   }

   public final ArrayList getSessionList() {
      synchronized (this.lock) {
         // Returns a snapshot copy, so callers can iterate and call into sessions without holding
         // the lock.
         return new ArrayList<>(this.sessions.values());
      }
   }

   public final boolean hasSession(SessionRecord sessionRecord) {
      synchronized (this.lock) {
         // The match is by id, so any record with the same id counts as present.
         return this.sessions.containsKey(sessionRecord.impl.id);
      }
   }

   // The library answers every bind: its session stub, or its legacy browser stub.
   @Override
   public final IBinder onBind(Intent intent) {
      return super.onBind(intent);
   }

   // Library code, left uncalled: binding stays the library's.
   public final IBinder bindLibraryStub(Intent intent) {
      // A null intent binds nothing.
      if (intent == null) {
         return null;
      }
      // Library-service binds get the session stub directly. All other actions go through
      // resolveBinder.
      if ("androidx.media3.session.MediaLibraryService".equals(intent.getAction())) {
         synchronized (this.lock) {
            ServiceStub stub = this.sessionStub;
            Checks.checkNotNull(stub);
            return stub;
         }
      }
      return this.resolveBinder(intent);
   }

   // The session every controller gets: the one built in onCreate.
   @Override
   public final MediaLibraryService.MediaLibrarySession onGetSession(MediaSession.ControllerInfo controllerInfo) {
      return this.mediaSession;
   }

   @Override
   public final void onCreate() {
      // Runs super.onCreate and creates the session stub before anything else, so early binds find
      // a stub.
      super.onCreate();
      this.dataStore = new OfflineStore(this);
      // Connect timeout is 10 seconds and read timeout is 170 seconds. These options are also the
      // object whose headers loadTracksById updates.
      DefaultHttpDataSource.Factory options = new DefaultHttpDataSource.Factory().setUserAgent("Wave Android")
            .setConnectTimeoutMs(10000).setReadTimeoutMs(170000);
      this.httpHeaders = options;
      // The player's data sources come from these options, which is why header changes made later
      // reach stream requests.
      DefaultMediaSourceFactory sourceFactory = new DefaultMediaSourceFactory(new DefaultDataSource.Factory(this, options), new DefaultExtractorsFactory());
      // Music for media playback, paused when audio becomes noisy; a wake lock but no wifi lock.
      ExoPlayer exoPlayer = new ExoPlayer.Builder(this).setMediaSourceFactory(sourceFactory)
            .setAudioAttributes(new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build(), true)
            .setHandleAudioBecomingNoisy(true).setWakeMode(C.WAKE_MODE_LOCAL).build();
      PlaybackListener listener = new PlaybackListener(this);
      // The playback listener is attached before the player is published in the field.
      exoPlayer.addListener(listener);
      this.player = exoPlayer;
      PendingIntent activity = PendingIntent.getActivity(this, 0,
            new Intent(this, MainActivity.class).addFlags(536870912), 67108864);
      ExoPlayer sessionPlayer = this.player;
      if (sessionPlayer == null) {
         Intrinsics.throwUninitializedPropertyAccessException("player");
         throw null;
      }
      SessionCallback callback = new SessionCallback(this);
      // The three custom buttons appear in this order: shuffle, repeat, like.
      ImmutableList buttons = ImmutableList.copyOf(ArraysKt.asList(new CommandButton[]{createCommandButton(this.shuffleCommand, "Shuffle", android.R.drawable.ic_menu_sort_by_size),
            createCommandButton(this.repeatCommand, "Repeat", android.R.drawable.ic_popup_sync),
            createCommandButton(this.likeCommand, "Like or unlike", android.R.drawable.btn_star)}));
      CacheBitmapLoader bitmapLoader = new CacheBitmapLoader(new DataSourceBitmapLoader(this));
      this.mediaSession = new MediaLibraryService.MediaLibrarySession.Builder(this, sessionPlayer, callback)
            .setSessionActivity(activity).setCustomLayout(buttons).setBitmapLoader(bitmapLoader).build();
      // Starts the periodic queue-save work on serviceHandler. onDestroy removes it.
      this.serviceHandler.post(this.saveQueueRunnable);
      ServiceStartJob startJob = new ServiceStartJob(this, null);
      // The start-up job runs in the service scope and is cancelled with it in onDestroy.
      // It sends pending listens, so it runs off the main thread.
      BuildersKt.launch(this.scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, startJob);
   }

   @Override
   public final void onDestroy() {
      // The periodic save is stopped first, then one final save runs while the player still holds
      // its queue.
      this.serviceHandler.removeCallbacks(this.saveQueueRunnable);
      this.saveQueueState();
      MediaLibraryService.MediaLibrarySession session = this.mediaSession;
      if (session == null) {
         Intrinsics.throwUninitializedPropertyAccessException("session");
         throw null;
      }
      try {
         // Any exception from releasing the session is swallowed, so the player release below
         // still runs.
         session.release();
      } catch (Exception e) {
         // A failed session release does not stop the shutdown.
      }
      ExoPlayer exoPlayer = this.player;
      if (exoPlayer == null) {
         Intrinsics.throwUninitializedPropertyAccessException("player");
         throw null;
      }
      exoPlayer.release();
      // Cancels every coroutine launched through the scope, including futures from launchAsFuture.
      CoroutineScopeKt.cancel(this.scope, null);
      // Runs last. It calls super.onDestroy and disconnects the controllers still attached to the
      // stub.
      super.onDestroy();
   }

   // Library code, left uncalled: the library handles start commands itself.
   public final int handleStartCommand(Intent intent, int flags, int startId) {
      // Every path returns 1, including a null intent.
      if (intent != null) {
         ServiceCallbacks callbacks = this.getServiceCallbacks();
         Uri data = intent.getData();
         Object actionExtras = null;
         SessionRecord sessionRecord;
         // A data URI selects the registered session whose URI equals it. The search covers the
         // global registry under the static lock and stops at the first match.
         if (data != null) {
            Object staticLock = SessionRecord.STATIC_LOCK;
            synchronized (staticLock) {
               Iterator iterator = SessionRecord.SESSIONS.values().iterator();
               do {
                  if (!iterator.hasNext()) {
                     sessionRecord = null;
                     break;
                  }
                  sessionRecord = (SessionRecord) iterator.next();
               } while (!Objects.equals(sessionRecord.impl.uri, data));
            }
         } else {
            sessionRecord = null;
         }
         callbacks.getClass();
         // A media button without a matching session falls back to this service's session and
         // registers it first. The intent is then handled on the session's application handler.
         if ("android.intent.action.MEDIA_BUTTON".equals(intent.getAction())) {
            if (sessionRecord == null) {
               if (TextUtils.isEmpty("android.media.session.MediaController")) {
                  throw new IllegalArgumentException("packageName should be nonempty");
               }
               new MediaSessionManager.RemoteUserInfo("android.media.session.MediaController", -1, -1);
               Bundle bundle = Bundle.EMPTY;
               sessionRecord = this.sessionRecord;
               if (sessionRecord == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("session");
                  throw null;
               }
               this.addSession(sessionRecord);
            }
            SessionImpl impl = sessionRecord.impl;
            impl.applicationHandler.post(new SessionTaskRunnable(24, impl, intent));
            return 1;
         }
         // Custom notification actions are handled only when the data URI matched a session.
         if (sessionRecord != null && "androidx.media3.session.CUSTOM_NOTIFICATION_ACTION".equals(intent.getAction())) {
            BaseBundle extras = intent.getExtras();
            Object actionValue;
            if (extras != null) {
               actionValue = extras.get("androidx.media3.session.EXTRAS_KEY_CUSTOM_NOTIFICATION_ACTION");
            } else {
               actionValue = null;
            }
            String customAction;
            // An action extra that is missing or not a String is ignored.
            if (actionValue instanceof String) {
               customAction = (String) actionValue;
            } else {
               customAction = null;
            }
            if (customAction != null) {
               BaseBundle extras1 = intent.getExtras();
               if (extras1 != null) {
                  actionExtras = extras1.get("androidx.media3.session.EXTRAS_KEY_CUSTOM_NOTIFICATION_ACTION_EXTRAS");
               }
               // Missing or non-Bundle action extras become Bundle.EMPTY.
               Bundle bundle = actionExtras instanceof Bundle ? (Bundle) actionExtras : Bundle.EMPTY;
               SessionManager manager = this.getSessionManager();
               ControllerHandle controller = manager.getController(sessionRecord);
               // The action is dispatched only when the manager has a controller for the session,
               // and it runs on the player's application looper.
               if (controller != null) {
                  Util.postOrRun(new Handler(((ExoPlayer) sessionRecord.getPlayer()).getApplicationLooper()), new CustomActionTask(manager, sessionRecord, customAction, bundle, controller));
               }
            }
         }
      }
      return 1;
   }

   // Library code, left uncalled: the library handles task removal itself.
   public final void handleTaskRemoved(Intent intent) {
      // While the service runs in the foreground and any session is playing, removing the task
      // leaves everything running.
      if (this.getSessionManager().startedInForeground) {
         ArrayList list = this.getSessionList();
         for (int index = 0; index < list.size(); index++) {
            if (((BasePlayer) ((SessionRecord) list.get(index)).getPlayer()).isPlaying()) {
               return;
            }
         }
      }
      SessionManager manager = this.getSessionManager();
      manager.userEngaged = false;
      Handler managerHandler = manager.mainHandler;
      // A pending message 1 is cancelled and replaced by an immediate foreground update for each
      // session, with false as the flag.
      if (managerHandler.hasMessages(1)) {
         managerHandler.removeMessages(1);
         PlaybackService service = manager.service;
         ArrayList list = service.getSessionList();
         for (int index = 0; index < list.size(); index++) {
            service.tryUpdateForeground((SessionRecord) list.get(index), false);
         }
      }
      ArrayList list = this.getSessionList();
      // Pauses every session's player before the service stops itself.
      for (int index = 0; index < list.size(); index++) {
         ((ExoPlayer) ((SessionRecord) list.get(index)).getPlayer()).setPlayWhenReady(false);
      }
      this.stopSelf();
   }

   public final IBinder resolveBinder(Intent intent) {
      if (intent != null) {
         String action = intent.getAction();
         if (action != null) {
            // Session-service binds return the stub. Its null check fails once releaseLibraryStub
            // has run.
            if (action.equals("androidx.media3.session.MediaSessionService")) {
               ServiceStub stub;
               synchronized (this.lock) {
                  stub = this.sessionStub;
                  Checks.checkNotNull(stub);
               }
               return stub;
            }
            // Legacy browser binds register this service's session and hand the bind to its legacy
            // browser stub.
            if (action.equals("android.media.browse.MediaBrowserService")) {
               if (TextUtils.isEmpty("android.media.session.MediaController")) {
                  throw new IllegalArgumentException("packageName should be nonempty");
               }
               new MediaSessionManager.RemoteUserInfo("android.media.session.MediaController", -1, -1);
               Bundle bundle = Bundle.EMPTY;
               SessionRecord sessionRecord = this.sessionRecord;
               if (sessionRecord == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("session");
                  throw null;
               }
               this.addSession(sessionRecord);
               SessionImpl impl = sessionRecord.impl;
               BrowserService browserService;
               synchronized (impl.lock) {
                  // The legacy browser stub is created once per session impl, under the impl's
                  // lock, and initialized with the compat session token.
                  if (impl.browserLegacyStub == null) {
                     SessionToken token = ((TokenImpl) impl.legacyStub.sessionCompat.sessionCompatImpl.token.inner).compatToken;
                     BrowserLegacyStub legacyStub = new BrowserLegacyStub(impl);
                     legacyStub.initialize(token);
                     impl.browserLegacyStub = legacyStub;
                  }
                  browserService = impl.browserLegacyStub;
               }
               // The bind is forwarded with a fresh intent carrying only the browser action.
               return browserService.onBind(new Intent("android.media.browse.MediaBrowserService"));
            }
         }
      }
      return null;
   }

   public final void createLibraryStub() {
      // super.onCreate must run first, before the stub exists.
      super.onCreate();
      synchronized (this.lock) {
         this.sessionStub = new ServiceStub(this);
         return;
      }
   }

   public final void releaseLibraryStub() {
      super.onDestroy();
      synchronized (this.lock) {
         ServiceStub stub = this.sessionStub;
         if (stub != null) {
            // Pending connections and queued handler work are dropped before connected controllers
            // are told they are disconnected. This all happens under lock.
            stub.connectingControllers.clear();
            stub.handler.removeCallbacksAndMessages(null);
            for (ControllerListener listener : (Set<ControllerListener>) stub.connectedControllers) {
               try {
                  listener.onDisconnected();
               } catch (RemoteException e) {
                  // A controller that is already gone needs no further notice.
               }
            }
            // Clearing the stub makes later binds fail their null check.
            this.sessionStub = null;
         }
      }
   }

   public final void updateForeground(SessionRecord sessionRecord, boolean startInForegroundRequired) {
      SessionManager manager = this.getSessionManager();
      // Only a registered session whose notification the manager wants shown gets an update.
      // Otherwise the service leaves the foreground and its notification is removed.
      if (manager.service.hasSession(sessionRecord) && manager.shouldShowNotification(sessionRecord)) {
         // Each update takes a new sequence number, and the update callback carries it. The
         // removal branch below also bumps the counter.
         int sequence = ++manager.notificationSequence;
         ControllerHandle controller = manager.getController(sessionRecord);
         // Throws a NullPointerException when the manager has no controller for the session.
         controller.getClass();
         controller.checkThread();
         ControllerImpl controllerImpl = controller.impl;
         ImmutableList buttons;
         // A disconnected controller contributes no buttons.
         if (controllerImpl.isConnected()) {
            buttons = controllerImpl.getCommandButtons();
         } else {
            buttons = RegularImmutableList.EMPTY;
         }
         NotificationUpdateCallback updateCallback = new NotificationUpdateCallback(manager, sequence, sessionRecord);
         Util.postOrRun(new Handler(((ExoPlayer) sessionRecord.getPlayer()).getApplicationLooper()), new NotificationUpdateTask(manager, sessionRecord, buttons, updateCallback, startInForegroundRequired, 0));
         return;
      }
      int sdkInt = Util.SDK_INT;
      Service service = manager.service;
      // From SDK 24 the int overload is used. Older releases use the boolean overload with true.
      if (sdkInt >= 24) {
         service.stopForeground(1);
      } else {
         service.stopForeground(true);
      }
      manager.startedInForeground = false;
      if (manager.mediaNotification != null) {
         // Cancels the notification with id 1001 and drops the stored notification.
         manager.notificationManager.manager.cancel(null, 1001);
         manager.notificationSequence++;
         manager.mediaNotification = null;
      }
   }

   public final boolean tryUpdateForeground(SessionRecord sessionRecord, boolean startInForegroundRequired) {
      try {
         // The manager's shouldRunInForeground decides the flag actually passed to
         // updateForeground.
         this.updateForeground(sessionRecord, this.getSessionManager().shouldRunInForeground(startInForegroundRequired));
         return true;
      } catch (IllegalStateException e) {
         // Only on SDK 31 and above, and only for a start-not-allowed error, is the failure logged
         // and recovered. Every other IllegalStateException is rethrown.
         if (Util.SDK_INT < 31 || !ForegroundErrors.isStartNotAllowed(e)) {
            throw e;
         }
         Log.error("MSessionService", "Failed to start foreground", e);
         // The recovery runnable is posted to mainHandler, and the method reports false.
         this.mainHandler.post(new TaggedRunnable(6, this));
         return false;
      }
   }

   public final void removeSession(SessionRecord sessionRecord) {
      synchronized (this.lock) {
         // Removing a session that is not registered throws IllegalStateException.
         Checks.checkState("session not found", this.sessions.containsKey(sessionRecord.impl.id));
         this.sessions.remove(sessionRecord.impl.id);
      }
      SessionManager manager = this.getSessionManager();
      // The manager is told about the removal on the main handler after the lock is released.
      Util.postOrRun(this.mainHandler, new SessionTaskRunnable(25, manager, sessionRecord));
   }

   // Stores the queue ids, current index, position, shuffle and repeat mode in the preferences.
   public final void saveQueueState() {
      ExoPlayer countPlayer = this.player;
      if (countPlayer == null) {
         Intrinsics.throwUninitializedPropertyAccessException("player");
         throw null;
      }
      // An empty queue writes nothing, so the last saved queue stays in place.
      if (countPlayer.getMediaItemCount() == 0) {
         return;
      }
      ExoPlayer rangePlayer = this.player;
      if (rangePlayer == null) {
         Intrinsics.throwUninitializedPropertyAccessException("player");
         throw null;
      }
      // Covers indices 0 up to but not including the item count.
      IntRange range = RangesKt.until(0, rangePlayer.getMediaItemCount());
      ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
      Iterator iterator = range.iterator();
      while (iterator.hasNext()) {
         int index = ((IntIterator) iterator).nextInt();
         ExoPlayer itemPlayer = this.player;
         if (itemPlayer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("player");
            throw null;
         }
         // Saves media ids as they stand. Items built with a parent keep their "browse:" form.
         list.add(itemPlayer.getMediaItemAt(index).mediaId);
      }
      OfflineStore store = this.dataStore;
      if (store == null) {
         Intrinsics.throwUninitializedPropertyAccessException("store");
         throw null;
      }
      SharedPreferences.Editor editor = store.prefs.edit().putString("queue", new JSONArray(list).toString());
      ExoPlayer indexPlayer = this.player;
      if (indexPlayer == null) {
         Intrinsics.throwUninitializedPropertyAccessException("player");
         throw null;
      }
      SharedPreferences.Editor editor1 = editor.putInt("index", indexPlayer.getCurrentMediaItemIndex());
      ExoPlayer positionPlayer = this.player;
      if (positionPlayer == null) {
         Intrinsics.throwUninitializedPropertyAccessException("player");
         throw null;
      }
      long position = positionPlayer.getCurrentPosition();
      // Negative positions are stored as 0.
      SharedPreferences.Editor editor2 = editor1.putLong("position", position < 0L ? 0L : position);
      ExoPlayer shufflePlayer = this.player;
      if (shufflePlayer == null) {
         Intrinsics.throwUninitializedPropertyAccessException("player");
         throw null;
      }
      // verifyApplicationThread is called before shuffle and repeat are read, so this method must
      // run on the player's application thread.
      SharedPreferences.Editor editor3 = editor2.putBoolean("shuffle", shufflePlayer.getShuffleModeEnabled());
      ExoPlayer repeatPlayer = this.player;
      if (repeatPlayer == null) {
         Intrinsics.throwUninitializedPropertyAccessException("player");
         throw null;
      }
      // All keys go into one editor, so apply writes them together.
      editor3.putInt("repeat", repeatPlayer.getRepeatMode()).apply();
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is unchecked and erased, so the original throwable propagates unchanged. The
      // declared return type lets callers write throw sneakyThrow(...) so the compiler sees that
      // the path ends.
      throw (T) thrown;
   }
}
