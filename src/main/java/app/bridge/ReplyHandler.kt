/*
 * Runs one command from the web page through the activity and sends the outcome back to the page
 * as a script call keyed by the callback id.
 */
package app.bridge

import android.webkit.WebView
import com.torbetro.wave.MainActivity
import java.util.concurrent.CancellationException
import org.json.JSONObject

class ReplyHandler(
    private val activity: MainActivity,
    private val action: String,
    private val payload: String,
    private val callbackId: String,
) {
    suspend fun invoke() {
        val reply = JSONObject()
        try {
            val command = JSONObject( payload )
            val result = activity.handleCommand( action, command )
            // A null result is stored as JSON null, so a successful reply always carries a data
            // key.
            reply.put( "data", result ?: JSONObject.NULL )
        } catch ( err: CancellationException ) {
            // Cancellation is rethrown so that a cancelled coroutine is not reported to the page
            // as an error reply.
            throw err
        } catch ( err: Exception ) {
            reply.put( "error", err.localizedMessage ?: "Wave could not complete this action" )
        }
        // Both arguments are quoted as JSON strings, so the page gets the reply object as text
        // that it has to parse itself.
        val js = "window.waveReply(${JSONObject.quote( callbackId )},${JSONObject.quote( reply.toString() )});"
        val web: WebView = activity.web
        web.evaluateJavascript( js, null)
    }
}
