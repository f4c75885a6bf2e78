/*
 * Fetches a release list, picks the first phone entry, and compares its version with the installed
 * one. When the entry is newer and its download path has the expected form, the full link is
 * stored on the activity and the version is returned. In every other case the result is null, or
 * an exception is thrown.
 */
package app.bridge

import android.net.Uri
import com.torbetro.wave.MainActivity
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject

class UpdateChecker( private val activity: MainActivity ) {
    suspend fun invoke(): JSONObject? {
        val current = MainActivity.parseVersion(
            activity.packageManager.getPackageInfo( activity.packageName, 0 ).versionName ?: ""
        )
        val conn = URL( "https://downloads.example/downloads/releases.json" ).openConnection() as HttpURLConnection
        val releases = try {
            // Redirects are not followed, and any status other than 200 throws, so only a direct
            // response from this host is parsed.
            conn.instanceFollowRedirects = false
            conn.connectTimeout = 8000; conn.readTimeout = 8000
            if ( conn.responseCode != HttpURLConnection.HTTP_OK ) {
                throw IllegalStateException( "Update service unavailable" )
            }
            val text = BufferedReader( InputStreamReader( conn.inputStream, Charsets.UTF_8 ) ).use { it.readText() }
            JSONArray( text )
        } finally {
            conn.disconnect()
        }
        // The stored link is cleared before the checks, so a link from an earlier check does not
        // survive when no update is found.
        activity.pendingUpdateUri = null
        val release = JsonArrayUtilsKt.toObjectList( releases ).firstOrNull { it.optString( "platform" ) == "wave-phone" } ?: return null
        val version = release.optString( "version" )
        // Only exact three-part numeric versions such as 2.10.3 are accepted; anything else
        // returns null.
        if ( !Pattern.compile( "[0-9]+\\.[0-9]+\\.[0-9]+" ).matcher( version ).matches() ) return null
        val latest = MainActivity.parseVersion( version )
        // The first of major, minor and patch that differs decides; missing parts count as 0
        val compare = ( 0..2 ).map { i ->
            val left = latest.getOrElse( i ) { 0 }
            val right = current.getOrElse( i ) { 0 }
            // For example, latest 1.4.0 against installed 1.3.9 gives 0 for major, then 1 for
            // minor, so the result is 1 and an update is offered.
            Integer.compare( left, right )
        }.firstOrNull { it != 0 } ?: 0
        // An equal or older release yields no update.
        if ( compare <= 0 ) return null
        val url = release.optString( "url" )
        // A malformed path throws instead of returning null, so the caller sees an error.
        if ( !Pattern.compile( "/downloads/archive/wave-phone/[0-9]+/[a-f0-9]{64}\\.apk" ).matcher( url ).matches() ) {
            throw IllegalStateException( "Invalid update download link" )
        }
        // The checked path is appended to a fixed host.
        activity.pendingUpdateUri = Uri.parse( "https://downloads.example$url" )
        return JSONObject().put( "version", version )
    }
}
