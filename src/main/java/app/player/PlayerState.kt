package app.player

import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import org.json.JSONArray
import org.json.JSONObject

// A queue entry that carries only the track id; PlaybackService resolves it to something playable.
fun mediaItemFor(id: String): MediaItem = MediaItem.Builder().setMediaId(id).build()

// The player's state for the page: queue ids, index, position in seconds, playing, shuffle and
// repeat (numbered as the page's "repeat" command numbers it: 1 all, 2 one, 0 off).
fun playerState(player: Player): JSONObject = JSONObject()
	.put("ids", JSONArray((0 until player.mediaItemCount).map { player.getMediaItemAt(it).mediaId }))
	.put("index", player.currentMediaItemIndex)
	.put("position", player.currentPosition / 1000.0)
	.put("playing", player.isPlaying)
	.put("shuffle", player.shuffleModeEnabled)
	.put(
		"repeat",
		when (player.repeatMode) {
			Player.REPEAT_MODE_ALL -> 1
			Player.REPEAT_MODE_ONE -> 2
			else -> 0
		},
	)
