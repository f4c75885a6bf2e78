/*
 * Keeps the app's link to a Wave server and its offline cache: credentials in shared preferences,
 * the library JSON, downloaded audio files and cached artwork. Stored credentials are decrypted
 * with an AES-GCM key held in the Android keystore. Every network call goes through
 * openConnection, which joins the stored server url with the path and adds a bearer header.
 * request handles JSON calls, while fetchArtwork and openStream return raw bytes. syncLibrary
 * first pushes queued like changes, then fetches and saves the library under the shared lock,
 * using the "generation" preference to stop if the account changed mid-sync.
 */
package app.bridge

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.webkit.WebResourceResponse
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import app.bridge.JsonArrayUtilsKt.TRACK_ID

/**
 * Several instances may exist, but they share one preferences file and one companion lock, so the
 * lock, not the instance, serialises access.
 */
class OfflineStore(context: Context) {
    @JvmField
    val context: Context = context.applicationContext
    @JvmField
    val prefs = this.context.getSharedPreferences("wave", Context.MODE_PRIVATE)
    @JvmField
    val audioDir = File(this.context.filesDir, "audio").apply { mkdirs() }

    /**
     * The secret is packed as base64 IV, a colon, then base64 ciphertext, and is checked against a
     * 128-bit GCM tag. A missing preference gives null, and so does any decoding or decryption
     * failure, so callers see a damaged secret the same as no connection.
     */
    fun getCredentials(): Credentials? = synchronized(lock) {
        val url = prefs.getString("url", null) ?: return null
        val packed = prefs.getString("secret", null) ?: return null
        runCatching {
            val parts = packed.split(":")
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(), GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)))
            Credentials(url, String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP))))
        }.getOrNull()
    }

    fun clearAll() = synchronized(lock) {
        // commit is synchronous, so the preferences are cleared before any file is deleted; only
        // direct children of the audio and artwork folders are removed, and the keystore key
        // stays.
        prefs.edit().clear().commit()
        audioDir.listFiles()?.forEach { it.delete() }
        File(context.filesDir, "artwork").listFiles()?.forEach { it.delete() }
    }

    /**
     * Each "like:<id>" preference holds a queued like value that is posted to the server. The
     * "generation" snapshot lets the loop and the save stop once another account is set.
     */
    fun syncLibrary(): JSONObject {
        val generation = prefs.getString("generation", null)
        for ((key, value) in prefs.all.filterKeys { it.startsWith(likePrefix) }) {
            if (generation != prefs.getString("generation", null)) break
            request("/api/like", JSONObject().put("id", key.removePrefix(likePrefix)).put("liked", value))
            synchronized(lock) {
                // The queued entry is removed only if it still holds the value just sent. If the
                // user likes (true) and then unlikes during the POST, the stored false no longer
                // equals true, so it stays queued for the next sync.
                if (generation == prefs.getString("generation", null) && prefs.getBoolean(key, false) == value) {
                    prefs.edit().remove(key).apply()
                }
            }
        }
        val body = request("/api/library") as JSONObject
        synchronized(lock) {
            // Throwing here keeps another account's library from being written into this one's
            // cache.
            if (generation != prefs.getString("generation", null)) throw IOException("Wave account changed")
            saveLibrary(body)
        }
        // Reading back through getLibrary returns the saved form, including downloaded tracks that
        // saveLibrary kept.
        return getLibrary()
    }

    fun request(path: String, body: JSONObject? = null, credentials: Credentials? = null): Any {
        // Paths must start with /api/, be at most 1000 characters and contain no CR or LF,
        // otherwise an IllegalArgumentException is thrown before any connection opens.
        require(path.startsWith("/api/") && path.length <= 1000 && path.indexOf('\r') < 0 && path.indexOf('\n') < 0)
        val connection = openConnection(path, credentials)
        return try {
            // Slow endpoints get a longer read timeout
            connection.readTimeout = if (longPaths.any { path.startsWith(it) }) 70000 else 12000
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            // For non-2xx codes the server's JSON "error" field becomes the IOException message,
            // falling back to the bare status code when the body is absent or not JSON.
            val text = if (connection.responseCode !in 200..299) {
                val error = connection.errorStream?.bufferedReader()?.use { it.readText() }
                val message = runCatching { JSONObject(error ?: "").getString("error") }.getOrNull()
                throw IOException(message ?: "Wave returned HTTP ${connection.responseCode}")
            } else connection.inputStream.bufferedReader().use { it.readText() }
            // The result may be a JSONObject, JSONArray or plain value, so callers cast it.
            JSONTokener(text).nextValue()
        } finally { connection.disconnect() }
    }

    /**
     * Returns null when offline, on a non-200 status, when the body is over the cap or not JPEG,
     * or on any exception. The early returns leave the whole function, but the finally block still
     * disconnects.
     */
    fun fetchArtwork(path: String): ByteArray? {
        if (!isOnline()) return null
        return runCatching {
            val connection = openConnection(path, null)
            connection.readTimeout = 8000
            val bytes = try {
                if (connection.responseCode != 200) return null
                val stream = ByteArrayOutputStream()
                val complete = connection.inputStream.use { input ->
                    val buffer = ByteArray(8192)
                    var read = input.read(buffer)
                    // A chunk that would push the total past 3,000,000 bytes is not written. With
                    // 2,995,000 bytes stored and 8192 read, the loop exits with read not -1, so
                    // complete is false.
                    while (read != -1 && stream.size() + read <= 3000000) {
                        stream.write(buffer, 0, read)
                        read = input.read(buffer)
                    }
                    read == -1
                }
                // Responses above the size cap are discarded
                if (!complete) return null
                stream.toByteArray()
            } finally {
                connection.disconnect()
            }
            // Only JPEG data is accepted
            if (bytes.size >= 4 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte()) bytes else null
        }.getOrNull()
    }

    /**
     * The caller's Range header is forwarded so the response can be a 206 partial body. The long
     * read timeout lets playback pause without the socket dropping.
     */
    fun openStream(path: String, range: String?): WebResourceResponse {
        val connection = openConnection(path, null)
        connection.readTimeout = 170000
        if (range != null) connection.setRequestProperty("Range", range)
        try {
            val responseCode = connection.responseCode
            // Any other status throws here, so the catch disconnects before rethrowing.
            require(responseCode == 200 || responseCode == 206) { "Stream unavailable" }
            // On success the connection goes to HttpStream with the stream and is not
            // disconnected here.
            val stream = HttpStream(connection, connection.inputStream)
            val headers = listOf("Content-Length", "Content-Range", "Accept-Ranges")
                .mapNotNull { name -> connection.getHeaderField(name)?.let { name to it } }
                .toMap()
            val mimeType = connection.contentType.substringBefore(';')
            // The reason phrase must match the status code, and only the three headers present in
            // the response are copied.
            return WebResourceResponse(mimeType, null, responseCode, if (responseCode == 206) "Partial Content" else "OK", headers, stream)
        } catch (e: Exception) {
            connection.disconnect()
            throw e
        }
    }

    fun getLibrary(): JSONObject =
        runCatching { JSONObject(prefs.getString("library", "{}")!!) }.getOrNull() ?: JSONObject().put("tracks", JSONArray()).put("playlists", JSONArray())

    fun findTrack(id: String): JSONObject? = getLibrary().objectList("tracks").find { it.optString("id") == id }

    /**
     * The key is "all", "liked", "offline", "artist:<name>", "album:" followed by a JSON array of
     * artist and album, or a playlist id. Album text that is not valid JSON yields an empty list.
     */
    fun filterTracks(key: String, library: JSONObject): List<JSONObject> = when {
        key == "all" -> library.objectList("tracks")
        key == "liked" -> library.objectList("tracks").filter { it.optInt("liked") > 0 }
        key == "offline" -> library.objectList("tracks").filter { getAudioFile(it.optString("id")) != null }
        key.startsWith("artist:") -> {
            val name = key.removePrefix("artist:")
            library.objectList("tracks").filter { it.optString("artist") == name }
        }
        key.startsWith("album:") -> {
            val parts = runCatching { JSONArray(key.removePrefix("album:")) }.getOrNull() ?: return emptyList()
            library.objectList("tracks").filter { it.optString("artist") == parts.optString(0) && it.optString("album") == parts.optString(1) }
        }
        else -> {
            val byId = library.objectList("tracks").associateBy { it.optString("id") }
            // Tracks follow the playlist's order, and ids missing from the library are dropped.
            library.objectList("playlists").find { it.optString("id") == key }?.optJSONArray("tracks")?.toStringList()?.mapNotNull(byId::get).orEmpty()
        }
    }

    /**
     * Callers are expected to hold lock, as syncLibrary does. The passed object is changed in
     * place before it is stored.
     */
    fun saveLibrary(library: JSONObject) {
        val previous = getLibrary()
        val previousArt = previous.objectList("tracks").associate { it.optString("id") to it.optLong("art_version") }
        library.objectList("tracks").forEach {
            val id = it.optString("id")
            // Cached artwork is deleted when art_version changes to a positive value. A track
            // going from 2 to 3 loses id.jpg, while one going to 0 keeps it.
            if (id.matches(TRACK_ID) && previousArt[id] != it.optLong("art_version") && it.optLong("art_version") > 0) {
                File(File(context.filesDir, "artwork"), "$id.jpg").delete()
            }
        }
        val current = library.objectList("tracks").map { it.optString("id") }.toSet()
        val offline = getOfflineIds()
        // Tracks the server dropped but that still have downloaded audio are appended, so offline
        // playback can still find them.
        val kept = previous.objectList("tracks").filter { it.optString("id") !in current && it.optString("id") in offline }
        val tracks = library.optJSONArray("tracks") ?: JSONArray().also { library.put("tracks", it) }
        kept.forEach { tracks.put(it) }
        prefs.edit().putString("library", library.toString()).apply()
    }

    fun openConnection(path: String, credentials: Credentials?): HttpURLConnection {
        // Explicit credentials take precedence over stored ones. Redirects are not followed, and
        // an empty key sends no Authorization header.
        val value = credentials ?: getCredentials() ?: throw IOException("Connect to Wave first")
        return (URL("${value.url}$path").openConnection() as HttpURLConnection).apply {
            instanceFollowRedirects = false
            connectTimeout = 9000
            readTimeout = 18000
            if (value.key.isNotEmpty()) setRequestProperty("Authorization", "Bearer ${value.key}")
        }
    }

    /**
     * Null unless the id matches TRACK_ID and a non-empty file exists.
     */
    fun getAudioFile(id: String) = File(audioDir, "$id.audio").takeIf { id.matches(TRACK_ID) && it.isFile && it.length() > 0 }
    /**
     * The offlineMode preference forces false. Otherwise an active network with the internet
     * capability is required.
     */
    fun isOnline() = !prefs.getBoolean("offlineMode", false) && context.getSystemService(ConnectivityManager::class.java)!!.let { val network = it.activeNetwork; it.getNetworkCapabilities(network)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true }
    fun getPins() = prefs.getStringSet("pins", emptySet())!!.toSet()
    fun getWantedIds(library: JSONObject): LinkedHashSet<String> {
        val persisted = prefs.getStringSet("wanted", emptySet())!!.toSet()
        val pinned = getPins().flatMap { filterTracks(it, library).map { track -> track.getString("id") } }
        // Persisted ids come first, then pinned ones, and the LinkedHashSet drops repeats while
        // keeping first-seen order.
        return LinkedHashSet<String>(persisted.size + pinned.size).apply { addAll(persisted); addAll(pinned) }
    }
    /**
     * Only non-empty "<id>.audio" files with an id matching TRACK_ID count as downloaded.
     */
    fun getOfflineIds() = (audioDir.listFiles() ?: emptyArray()).filter { it.isFile && it.length() > 0 && it.name.substringAfterLast('.', "") == "audio" }.map { it.name.substringBeforeLast(".") }.filter { it.matches(TRACK_ID) }.toSet()

    companion object {
        @JvmField
        val lock = Any()
        private const val likePrefix = "like:"
        private val longPaths = listOf("/api/discover", "/api/mood", "/api/music-video")

        // Reuses the "wave-access" keystore key if present, otherwise generates an AES key limited
        // to GCM with no padding, for both encryption and decryption.
        @JvmStatic
        fun getOrCreateKey(): SecretKey {
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)
            (keyStore.getKey("wave-access", null) as? SecretKey)?.let { return it }
            val generator = KeyGenerator.getInstance("AES", "AndroidKeyStore")
            generator.init(
                KeyGenParameterSpec.Builder("wave-access", KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build()
            )
            return generator.generateKey()
        }
    }
}

/**
 * The helper takes the key first and the object second.
 */
private fun JSONObject.objectList(key: String) = JsonArrayUtilsKt.getObjectList(key, this)

private fun JSONArray.toStringList() = JsonArrayUtilsKt.toNonBlankStringList(this)
