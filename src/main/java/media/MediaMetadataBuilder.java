/*
 * Holds six metadata values in public fields that callers assign directly; build then copies all
 * of them into one new media3 MediaMetadata.
 */
package media;

import androidx.media3.common.MediaMetadata;

/** media3's MediaMetadata.Builder with the fields PlaybackService sets; build hands them on. */
public final class MediaMetadataBuilder {
    public CharSequence title;
    public CharSequence artist;
    public CharSequence albumTitle;
    public Boolean isBrowsable;
    public Boolean isPlayable;
    public Integer mediaType;

    /**
     * Each call starts a fresh media3 builder, so calling build again after changing a field gives
     * a separate result.
     */
    public MediaMetadata build() {
        return new MediaMetadata.Builder().setTitle(title).setArtist(artist).setAlbumTitle(albumTitle)
                .setIsBrowsable(isBrowsable).setIsPlayable(isPlayable).setMediaType(mediaType).build();
    }
}
