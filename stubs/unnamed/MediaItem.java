// Stand-in for the media player library's media item (Java: the adapter hands in nullable properties and reads them
// back without a check).
package unnamed;

import android.net.Uri;
import java.util.List;

/** A media item and its playback properties. */
public class MediaItem {
    public final PlaybackProperties playbackProperties;

    public MediaItem(String mediaId, ClippingProperties clipping, PlaybackProperties playbackProperties, MediaMetadata metadata, Object liveConfiguration) {
        this.playbackProperties = playbackProperties;
    }

    public static class ClippingProperties {
        public ClippingProperties(long startMs, long endMs, boolean relativeToLive, boolean relativeToDefault, boolean startsAtKeyFrame, Object tag) {
        }
    }

    public static class PlaybackProperties {
        public final Uri uri;
        public final DrmConfiguration drmConfiguration;

        public PlaybackProperties(Uri uri, String mimeType, DrmConfiguration drmConfiguration, List<Object> streamKeys, String cacheKey, List<Object> subtitles,
                 Uri adsUri, Object adsId, Object tag) {
            this.uri = uri;
            this.drmConfiguration = drmConfiguration;
        }
    }
}
