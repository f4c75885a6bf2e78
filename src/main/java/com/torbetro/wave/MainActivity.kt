/*
 * Hosts the bundled web app in a WebView and runs the page's named commands against media
 * playback, preferences and background jobs. onCreate makes the OfflineStore and connects a
 * MediaBrowser to PlaybackService asynchronously. It then sets up the WebView with a JavaScript
 * interface, a chrome client and a request interceptor. Playback commands act on `player`, which
 * stays null until that connection finishes on the UI thread, so before then they either do
 * nothing or fail with "Player is starting". Back presses go to the page first, file chooser
 * results return through onActivityResult, and onDestroy releases the browser and tears down the
 * WebView.
 */
package com.torbetro.wave

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.MediaBrowser
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import androidx.webkit.WebViewAssetLoader
import androidx.work.WorkManager
import app.bridge.ApiRequestJob
import app.bridge.BackPressCallback
import app.bridge.FileDeleter
import app.bridge.JsBridge
import app.bridge.LogoutJob
import app.bridge.OfflineStore
import app.bridge.PinUpdater
import app.bridge.ServerConnector
import app.bridge.StatusFetcher
import app.bridge.JsonArrayUtilsKt.TRACK_ID
import app.bridge.UpdateChecker
import app.bridge.WantAdder
import app.bridge.WantRemover
import app.bridge.FileChooserClient
import app.bridge.RequestInterceptor
import app.bridge.WindowInsetsPadder
import app.bridge.JsonArrayUtilsKt.toNonBlankStringList
import app.player.mediaItemFor
import app.player.playerState
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import org.json.JSONObject

class MainActivity : Activity() {
	@JvmField
	val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
	lateinit var store: OfflineStore
	lateinit var web: WebView
	lateinit var media: ListenableFuture<MediaBrowser>
	/**
	 * Assigned on the UI thread by the future listener in onCreate.
	 */
	var player: MediaBrowser? = null
	@JvmField
	var filePathCallback: ValueCallback<Array<Uri>>? = null
	@JvmField
	var lastEventTime = 0L
	@JvmField
	var backPressed = false // set while a back press waits for the page's answer
	@JvmField
	var pendingUpdateUri: Uri? = null

	// Runs one named Wave command with its JSON arguments
	suspend fun handleCommand(command: String, args: JSONObject): Any? = when (command) {
		"offline-mode" -> {
			val enabled = args.getBoolean("enabled")
			store.prefs.edit().putBoolean("offlineMode", enabled).apply()
			// Turning offline mode on pauses playback; turning it off schedules DownloadWorker
			// instead.
			if (enabled) {
				player?.pause()
			} else {
				DownloadWorker.schedule(this)
				Unit
			}
		}
		"enqueue" -> player?.addMediaItem(mediaItemFor(args.getString("id")))
		"offline" -> withContext(Dispatchers.IO) { StatusFetcher(this@MainActivity, null).invokeSuspend(Unit) }
		"check-update" -> withContext(Dispatchers.IO) { UpdateChecker(this@MainActivity).invoke() }
		"previous" -> player?.seekToPrevious()
		"logout" -> {
			// Playback is stopped and the "wave-sync" and "wave-download" work is cancelled before
			// LogoutJob runs on IO.
			player?.stop()
			player?.clearMediaItems()
			val work = WorkManager.getInstance(this)
			work.cancelUniqueWork("wave-sync")
			work.cancelUniqueWork("wave-download")
			withContext(Dispatchers.IO) { LogoutJob(this@MainActivity, null).invokeSuspend(Unit) }
		}
		"player" -> player?.let { playerState(it) } ?: JSONObject()
		"remove" -> withContext(Dispatchers.IO) { WantRemover(this@MainActivity, null, args).invokeSuspend(Unit) }
		"repeat" -> player?.let {
			// Only 1 and 2 select a repeat mode; any other value, such as 0 or 5, turns repeat
			// off.
			it.repeatMode = when (args.getInt("mode")) {
				1 -> Player.REPEAT_MODE_ALL
				2 -> Player.REPEAT_MODE_ONE
				else -> Player.REPEAT_MODE_OFF
			}
		}
		"stream" -> {
			val controller = player ?: error("Player is starting")
			val path = args.getString("path")
			// The whole path must match: either a preview id of 11 letters, digits, '_' or '-', or
			// a podcast id of 24 lowercase hex characters. Anything else throws
			// IllegalArgumentException.
			require(Regex("/api/(preview/audio/[A-Za-z0-9_-]{11}|podcasts/audio/[a-f0-9]{24})").matches(path))
			val metadata = MediaMetadata.Builder()
				.setTitle(args.optString("title"))
				.setArtist(args.optString("artist"))
				.build()
			// Shuffle and repeat are cleared so that the single streamed item plays once.
			controller.shuffleModeEnabled = false
			controller.repeatMode = Player.REPEAT_MODE_OFF
			// The position arrives in seconds, so 90 becomes 90000 ms.
			controller.setMediaItem(
				MediaItem.Builder().setMediaId(path).setMediaMetadata(metadata).build(),
				args.optLong("position", 0L) * 1000L,
			)
			controller.prepare()
			controller.play()
			null
		}
		"toggle" -> player?.let { if (it.isPlaying) it.pause() else it.play() }
		"connection" -> JSONObject()
			.put("url", store.getCredentials()?.url ?: "")
			.put(
				"type",
				"Android \u00b7 " + (store.getCredentials()?.url?.substringBefore(":")?.uppercase() ?: "Offline"),
			)
		"pin" -> withContext(Dispatchers.IO) { PinUpdater(this@MainActivity, null, args).invokeSuspend(Unit) }
		"next" -> player?.seekToNextMediaItem()
		"play" -> {
			val controller = player ?: error("Player is starting")
			// A missing array gives an empty list. That empty list, or any id failing TRACK_ID,
			// rejects the whole request.
			val ids = args.optJSONArray("ids")?.let { toNonBlankStringList(it) } ?: emptyList()
			val index = args.optInt("index")
			val position = args.optDouble("position", 0.0)
			val shuffle = args.optBoolean("shuffle")
			val repeat = args.optInt("repeat")
			if (ids.isEmpty() || !ids.all { TRACK_ID.matches(it) }) {
				throw IllegalArgumentException("No songs to play")
			}
			controller.shuffleModeEnabled = shuffle
			controller.repeatMode = when (repeat) {
				1 -> Player.REPEAT_MODE_ALL
				2 -> Player.REPEAT_MODE_ONE
				else -> Player.REPEAT_MODE_OFF
			}
			// The index is clamped into the list, so 7 with three ids becomes 2 and -1 becomes 0.
			// The position in seconds is turned into milliseconds, so 12.5 gives 12500, and a
			// negative value gives 0.
			controller.setMediaItems(
				ids.map { mediaItemFor(it) },
				index.coerceIn(ids.indices),
				(position * 1000).toLong().coerceAtLeast(0L),
			)
			controller.prepare()
			controller.play()
			Unit
		}
		"seek" -> player?.seekTo((args.getDouble("position") * 1000).toLong())
		"login" -> {
			// The account and server are read before connecting so they can be compared with what
			// the connection produced.
			val account = store.prefs.getString("account", "owner")
			val url = store.getCredentials()?.url
			val result = withContext(Dispatchers.IO) { ServerConnector(this@MainActivity, null, args).invokeSuspend(Unit) } as JSONObject
			// A different account or server drops the current playback
			if (account != result.optString("account") || (url != null && url != store.getCredentials()?.url)) {
				player?.stop()
				player?.clearMediaItems()
			}
			DownloadWorker.schedule(this)
			// On API 33 and later the notification permission is asked for if it is not already
			// granted.
			if (Build.VERSION.SDK_INT >= 33 &&
				checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED
			) {
				requestPermissions(arrayOf("android.permission.POST_NOTIFICATIONS"), 1)
			}
			result
		}
		"pause" -> player?.pause()
		"sleep" -> {
			// The timer is capped at 120 minutes. Zero clears it; otherwise a wall-clock deadline
			// is stored, so 30 gives now + 1,800,000 ms.
			val minutes = args.getInt("minutes").coerceAtMost(120)
			store.prefs.edit()
				.putLong("sleepUntil", if (minutes == 0) 0L else minutes * 60_000L + System.currentTimeMillis())
				.apply()
			Unit
		}
		"install-update" -> {
			val uri = pendingUpdateUri ?: error("Check for an update first")
			startActivity(Intent(Intent.ACTION_VIEW, uri))
			Unit
		}
		"request" -> withContext(Dispatchers.IO) { ApiRequestJob(this@MainActivity, null, args).invokeSuspend(Unit) }
		"download" -> {
			withContext(Dispatchers.IO) { WantAdder(this@MainActivity, null, args).invokeSuspend(Unit) }
			Unit
		}
		"forget-track" -> {
			val id = args.getString("id")
			player?.let { controller ->
				for (i in controller.mediaItemCount - 1 downTo 0) {
					if (controller.getMediaItemAt(i).mediaId == id) controller.removeMediaItem(i)
				}
			}
			withContext(Dispatchers.IO) { FileDeleter(this@MainActivity, id, null).invokeSuspend(Unit) }
		}
		"queue-edit" -> {
			val controller = player ?: error("Player is starting")
			val index = args.getInt("index")
			val destination = args.getInt("destination")
			// Only items after the current one may be changed
			if (index in controller.currentMediaItemIndex + 1 until controller.mediaItemCount) {
				if (args.getString("mode") == "remove") {
					controller.removeMediaItem(index)
				} else if (destination in controller.currentMediaItemIndex + 1 until controller.mediaItemCount) {
					controller.moveMediaItem(index, destination)
				}
			}
			playerState(controller)
		}
		"shuffle" -> player?.let { it.shuffleModeEnabled = args.getBoolean("enabled") }
		else -> throw IllegalArgumentException("Unknown Wave command")
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		store = OfflineStore(this)

		val token = SessionToken(this, ComponentName(this, PlaybackService::class.java))
		val future = MediaBrowser.Builder(this, token).buildAsync()
		media = future
		// The listener runs through runOnUiThread, so `player` is written on the main thread;
		// get() does not block because the future is already done.
		future.addListener({ player = future.get() }, { runOnUiThread(it) })

		// Files under the assets root are served at /wave/ on the appassets.androidplatform.net
		// host, which is the URL loaded below.
		val assetLoader = WebViewAssetLoader.Builder()
			.addPathHandler("/wave/", WebViewAssetLoader.AssetsPathHandler(this))
			.build()
		val view = WebView(this)
		view.setBackgroundColor(0xFF17181D.toInt())
		view.settings.javaScriptEnabled = true
		view.settings.domStorageEnabled = true // Allow LocalStorage API
		view.settings.allowFileAccess = false
		view.settings.allowContentAccess = true
		view.settings.javaScriptCanOpenWindowsAutomatically = false
		view.settings.setSupportMultipleWindows(false)
		// The page reaches JsBridge as window.WaveNative.
		view.addJavascriptInterface(JsBridge(this), "WaveNative")
		view.webChromeClient = FileChooserClient(this)
		view.webViewClient = RequestInterceptor(this, assetLoader)
		view.loadUrl("https://appassets.androidplatform.net/wave/index.html")
		web = view

		// Content draws behind the system bars; WindowInsetsPadder handles insets on the shell,
		// and requestApplyInsets triggers the first pass.
		window.setDecorFitsSystemWindows(false)
		val shell = FrameLayout(this).apply {
			setBackgroundColor(0xFF17181D.toInt())
			addView(web, FrameLayout.LayoutParams(-1, -1))
		}
		shell.setOnApplyWindowInsetsListener(WindowInsetsPadder())
		setContentView(shell)
		shell.requestApplyInsets()
	}

	// The page decides whether it handles the back press
	override fun onBackPressed() {
		// While the page's answer is pending, further presses are ignored.
		if (backPressed) return
		backPressed = true
		// This yields true only if the page defines waveBack and it returns a truthy value,
		// otherwise false.
		val closer = "Boolean(window.waveBack && window.waveBack())"
		web.evaluateJavascript(closer, BackPressCallback(this) as ValueCallback<String>)
	}

	// Delivers the picked file to the page's file chooser
	@Suppress("DEPRECATION")
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (requestCode != 29) return
		val uri = data?.data
		// Only the first returned URI is passed on; a cancel or an empty result sends null so the
		// chooser finishes with nothing.
		val single = if (resultCode == RESULT_OK && data != null && uri != null) arrayOf(uri) else null
		filePathCallback?.onReceiveValue(single)
		filePathCallback = null
	}

	override fun onDestroy() {
		// The chooser must be answered before teardown. The interface is removed before destroy,
		// and releaseFuture frees the browser or cancels its pending connection.
		filePathCallback?.onReceiveValue(null)
		scope.cancel()
		MediaController.releaseFuture(media)
		web.removeJavascriptInterface("WaveNative")
		web.destroy()
		super.onDestroy()
	}

	companion object {
		// Splits a dotted version into numbers, 0 for parts that are not numbers
		@JvmStatic
		fun parseVersion(version: String): List<Int> = version.split('.').map { it.toIntOrNull() ?: 0 }
	}
}
