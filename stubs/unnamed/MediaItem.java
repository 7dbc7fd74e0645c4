// Stand-in for the media player library's media item.
package unnamed;

import android.net.Uri;
import java.util.List;

/** A media item; [b] its playback properties, with the uri in [PlaybackProperties.a] and the DRM configuration in [PlaybackProperties.c]. */
public class MediaItem {
    public final PlaybackProperties b;

    public MediaItem(String mediaId, ClippingProperties clipping, PlaybackProperties playbackProperties, MediaMetadata metadata, Object liveConfiguration) {
        this.b = playbackProperties;
    }

    public static class ClippingProperties {
        public ClippingProperties(long startMs, long endMs, boolean relativeToLive, boolean relativeToDefault, boolean startsAtKeyFrame, Object tag) {
        }
    }

    public static class PlaybackProperties {
        public final Uri a;
        public final DrmConfiguration c;

        public PlaybackProperties(Uri a, String mimeType, DrmConfiguration c, List<Object> streamKeys, String cacheKey, List<Object> subtitles,
                 Uri adsUri, Object adsId, Object tag) {
            this.a = a;
            this.c = c;
        }
    }
}
