// Stand-in for the media player library's media item (Java: its field b and nested class b share a name).
package unnamed;

import android.net.Uri;
import java.util.List;

/** A media item; [b] its playback properties, with the uri in [d.a] and the DRM configuration in [d.c]. */
public class ed0 {
    public final d b;

    public ed0(String mediaId, b clipping, d playbackProperties, fd0 metadata, Object liveConfiguration) {
        this.b = playbackProperties;
    }

    public static class b {
        public b(long startMs, long endMs, boolean relativeToLive, boolean relativeToDefault, boolean startsAtKeyFrame, Object tag) {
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
