// Stand-in for the media player library's media item (Java: its field b and nested class b share a name).
package unnamed;

import android.net.Uri;
import java.util.List;

/** A media item; [b] its playback properties, with the uri in [d.a] and the DRM configuration in [d.c]. */
public class ed0 {
    public final String mediaId;
    public final b clipping;
    public final d b;
    public final fd0 metadata;

    public ed0(String mediaId, b clipping, d playbackProperties, fd0 metadata, Object liveConfiguration) {
        this.mediaId = mediaId;
        this.clipping = clipping;
        this.b = playbackProperties;
        this.metadata = metadata;
    }

    public static class b {
        public final long startMs, endMs;

        public b(long startMs, long endMs, boolean relativeToLive, boolean relativeToDefault, boolean startsAtKeyFrame, Object tag) {
            this.startMs = startMs;
            this.endMs = endMs;
        }
    }

    public static class d {
        public final Uri a;
        public final DrmConfiguration c;

        public d(Uri a, String mimeType, DrmConfiguration c, List<Object> streamKeys, String cacheKey, List<Object> subtitles,
                 Uri adsUri, Object adsId, Object tag) {
            this.a = a;
            this.c = c;
        }
    }
}
