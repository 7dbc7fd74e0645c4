// Stand-in for the media player library: no decoding; its state moves as a player's would,
// with a real playback thread that answers prepare and release.
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.view.Surface
import android.widget.FrameLayout
import java.util.UUID

/** Player interface: [EventListener], [b] text and [c] video component. */
interface Player {
    interface EventListener {
        fun a(playbackState: Int)
    }
    interface b
    interface c
}

/** The player interface that the adapter forwards. */
interface ExoPlayer {
    fun A0(): Boolean
    fun B0(listener: Player.EventListener)
    fun C0(): Int
    fun D0(listener: Player.EventListener)
    fun getCurrentWindowIndex(): Int
    fun F0(): vc0
    fun setPlayWhenReady(playWhenReady: Boolean)
    fun H0(): Player.c
    fun I0(): Long
    fun J0(): Int
    fun K0(): Boolean
    fun L0(): Int
    fun setRepeatMode(repeatMode: Int)
    fun N0(): Int
    fun P0(): op0
    fun Q0(): Int
    fun R0(): Timeline
    fun S0(): Looper
    fun T0(): Boolean
    fun U0(): Long
    fun V0(): cs0
    fun W0(index: Int): Int
    fun X0(): Long
    fun Y0(): Player.b
    fun b(): nd0
    fun getDuration(): Long
    fun hasNext(): Boolean
    fun hasPrevious(): Boolean
    fun t0(): Int
    fun u0(): Boolean
    fun v0(): Long
    fun seekTo(windowIndex: Int, positionMs: Long)
    fun getPlayWhenReady(): Boolean
    fun y0(enabled: Boolean)
    fun z0(): Int
}

/** Checks of state and argument. */
object Assertions {
    fun checkState(expression: Boolean) = check(expression)
    fun checkArgument(expression: Boolean) = require(expression)
}

/** Time units: [TIME_UNSET] stays as it is in either conversion. */
object C {
    const val TIME_UNSET = -9223372036854775807L
    fun msToUs(ms: Long) = if (ms == TIME_UNSET) TIME_UNSET else ms * 1000
    fun usToMs(us: Long) = if (us == TIME_UNSET) TIME_UNSET else us / 1000
}

/** Platform facts: the SDK level. */
object Util {
    val SDK_INT = android.os.Build.VERSION.SDK_INT
}

class DrmConfiguration(
    val uuid: UUID, val licenseUri: Uri?, val requestHeaders: Map<String, String>, val multiSession: Boolean,
    val playClearContentWithoutKey: Boolean, val forceDefaultLicenseUri: Boolean, val sessionForClearTypes: List<Int>,
    val keySetId: ByteArray?
)
class MediaMetadata(title: String?, artist: String?)
class DefaultDataSourceFactory(context: Context, userAgent: String)
class DefaultExtractorsFactory
class DefaultLoadErrorHandlingPolicy
class ProgressiveMediaSource(val n: MediaItem, dataSourceFactory: DefaultDataSourceFactory, extractorsFactory: DefaultExtractorsFactory, drmSessionManager: DrmSessionManager, loadErrorPolicy: DefaultLoadErrorHandlingPolicy, chunkSize: Int)

// DRM, only as far as the adapter's DRM branch names it.
interface DrmSessionManager {
    companion object {
        val a = object : DrmSessionManager {}
    }
}
object ExoPlayerLibraryInfo { const val DEFAULT_USER_AGENT = "player" }
class DefaultHttpDataSourceFactory(userAgent: String, listener: Any?)
class HttpMediaDrmCallback(licenseUri: String, forceDefault: Boolean, factory: DefaultHttpDataSourceFactory) { val d = HashMap<String, String>() }
object FrameworkMediaDrm { val DEFAULT_PROVIDER = Any() }
class DefaultDrmSessionManager(uuid: UUID, provider: Any, callback: HttpMediaDrmCallback, parameters: Map<String, String>, multiSession: Boolean, trackTypes: IntArray, playClear: Boolean, policy: DefaultLoadErrorHandlingPolicy, keepaliveMs: Long, tag: Any?) : DrmSessionManager {
    val m = ArrayList<Any>()
    var v = 0
    var w: ByteArray? = null
}

/** A playlist entry: [a] the source, [b] its uid. */
class MediaSourceList {
    class MediaSourceHolder(val a: ProgressiveMediaSource, useLazyPreparation: Boolean) { val b = Any() }
}

class ShuffleOrder(val length: Int) {
    fun f(insertionIndex: Int, count: Int) = ShuffleOrder(length + count)
}

/** Timeline: [e] windows, [q] empty, [a] first window. */
open class Timeline(val e: Int) {
    fun q() = e == 0
    fun a(shuffleModeEnabled: Boolean) = if (q()) -1 else 0
}

/** The timeline of a playlist. */
class PlaylistTimeline(entries: List<ExoPlayerImpl.a>, shuffleOrder: ShuffleOrder) : Timeline(entries.size)

class IllegalSeekPositionException(timeline: Timeline, windowIndex: Int, positionMs: Long) : IllegalStateException("Illegal seek position")
class op0(vararg groups: Any)
class cs0(vararg selections: Any?)
class vc0(toleranceBeforeUs: Long, toleranceAfterUs: Long)
class nd0(speed: Float)

/** Tells every listener of a player something; [a] tells them it stopped. */
fun interface nb0 {
    fun b(listener: Player.EventListener)

    companion object {
        val a = nb0 { it.a(1) }
    }
}

/** What the player knows: timeline [a], period [b], [playbackState], play when ready [f], positions [p], [n], [o]. */
data class PlaybackInfo(val a: Timeline, val b: Any?, val playbackState: Int, val f: Boolean, val window: Int, val p: Long, val error: Any?) {
    var n = p
    var o = 0L
    fun copyWithPlaybackState(playbackState: Int) = copy(playbackState = playbackState)
    fun a(periodId: Any?) = copy(b = periodId)
    fun e(playbackError: Any?) = copy(error = playbackError)
}

class Renderer(private val trackType: Int) {
    fun u() = trackType
}

class BandwidthMeter {
    val listeners = ArrayList<Any>()
    fun d(listener: Any) = listeners.remove(listener)
}

/** Sends messages to the playback thread through handler [a]. */
class HandlerWrapper(val a: Handler) {
    fun b(what: Int, obj: Any?): Message = a.obtainMessage(what, obj)
    fun c(what: Int) = a.sendEmptyMessage(what)
}

/** The playback side: thread [playbackThread], its [handler], flag [released]; answers on [appHandler]. */
class ExoPlayerImplInternal(private val appHandler: Handler, private val onState: (Int) -> Unit) : Handler.Callback {
    val playbackThread = HandlerThread("Playback").apply { start() }
    val handler = HandlerWrapper(Handler(playbackThread.looper, this))
    @Volatile var released = false
    private var playlist = emptyList<MediaSourceList.MediaSourceHolder>()

    /** A new playlist for the playback side. */
    class a(val a: List<MediaSourceList.MediaSourceHolder>, shuffleOrder: ShuffleOrder, windowIndex: Int, positionUs: Long, tag: Any?)

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            17 -> playlist = (msg.obj as a).a
            0 -> {
                val state = if (playlist.isEmpty()) 4 else 3
                appHandler.post { onState(state) }
            }
            7 -> {
                playbackThread.quit()
                synchronized(this) {
                    released = true
                    (this as Object).notifyAll()
                }
            }
        }
        return true
    }
}

/** The player core on looper [w]: [playbackInfo], playlist [s], renderers [j], [internalPlayer] on the playback side. */
class ExoPlayerImpl(val w: Looper, val j: List<Renderer>, val analyticsCollector: Any?) {
    val l = Handler(w)
    val x = BandwidthMeter().also { meter -> analyticsCollector?.let { meter.listeners.add(it) } }
    val internalPlayer = ExoPlayerImplInternal(l) { state -> m(playbackInfo.copyWithPlaybackState(state), false, 4, 1, 1, false) }
    val s = ArrayList<a>()
    val t = false
    var E = ShuffleOrder(0)
    var playbackInfo = PlaybackInfo(PlaylistTimeline(emptyList(), E), null, 1, false, 0, 0L, null)
    var A = 0
    var z = false
    @JvmField var repeatMode = 0
    private val listeners = ArrayList<Player.EventListener>()

    /** A playlist entry as the player keeps it. */
    class a(uid: Any, val mediaItem: MediaItem)

    fun B0(listener: Player.EventListener) = listeners.add(listener)
    fun D0(listener: Player.EventListener) = listeners.remove(listener)
    fun setRepeatMode(repeatMode: Int) { this.repeatMode = repeatMode }
    fun y0(enabled: Boolean) { z = enabled }
    fun c() = playbackInfo.window
    fun X0() = C.usToMs(playbackInfo.p)
    fun j(fromIndex: Int, toIndex: Int) = s.subList(fromIndex, toIndex).clear()
    fun d(timeline: Timeline, windowIndex: Int, positionMs: Long) = windowIndex to (if (positionMs == C.TIME_UNSET) 0L else positionMs)
    fun f(info: PlaybackInfo, timeline: Timeline, position: Pair<Int, Long>) = info.copy(a = timeline, window = position.first, p = C.msToUs(position.second))
    fun g(invocation: nb0) = listeners.toList().forEach(invocation::b)
    fun seekTo(windowIndex: Int, positionMs: Long) { playbackInfo = playbackInfo.copy(window = windowIndex, p = C.msToUs(positionMs)) }
    fun setPlayWhenReady(playWhenReady: Boolean) = m(playbackInfo.copy(f = playWhenReady), false, 0, 0, 1, false)

    /** Takes [info] as the current playback info and tells the listeners of a new state. */
    fun m(info: PlaybackInfo, positionDiscontinuity: Boolean, discontinuityReason: Int, timelineChangeReason: Int, playWhenReadyChangeReason: Int, seekProcessed: Boolean) {
        val changed = info.playbackState != playbackInfo.playbackState
        playbackInfo = info
        if (changed) g { it.a(info.playbackState) }
    }
}

/** Audio focus: [d] asks for focus when playing is wanted, [a] gives it up; [c] the player to tell. */
class AudioFocusManager {
    var c: Any? = null
    var focused = false
    fun d(playWhenReady: Boolean, playbackState: Int): Int {
        focused = playWhenReady && playbackState != 1
        return if (playWhenReady) 1 else -1
    }
    fun a() { focused = false }
}

/** Stream volume: [receiver] on [context], registered at once; [released] once it was unregistered. */
class StreamVolumeManager(val context: Context) {
    var released = false
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {}
    }.also { context.registerReceiver(it, IntentFilter("android.media.VOLUME_CHANGED_ACTION")) }
}

/** A wake or wifi lock: held while enabled [d] and [a] is called. */
class LockManager {
    var d = false
    var held = false
    fun a() { held = d }
}

/** Becoming-noisy handling, on while [enabled]. */
class NoisyManager {
    var enabled = false
    fun a(enabled: Boolean) { this.enabled = enabled }
}

/** The player: core [exoPlayer] and the managers around it. */
class SimpleExoPlayer(builder: Builder) : Player, Player.b, Player.c {
    val s = Any()
    val exoPlayer = ExoPlayerImpl(builder.looper, listOf(Renderer(2), Renderer(1)), s)
    val t = NoisyManager()
    val audioFocusManager = AudioFocusManager().also { it.c = this }
    val streamVolumeManager = StreamVolumeManager(builder.context)
    val wakeLockManager = LockManager()
    val wifiLockManager = LockManager()
    var surface: Surface? = null
    val z = false
    val N = false
    var J: List<Any> = emptyList()

    /** Builder; [built] once it has built a player. */
    class Builder(val context: Context) {
        var built = false
        val looper: Looper = Looper.myLooper()!!
    }

    /** Fails unless called on the player's looper. */
    fun r() = Assertions.checkState(Looper.myLooper() == exoPlayer.w)
    fun i() {}
    fun p(reset: Boolean) {
        r()
        audioFocusManager.d(getPlayWhenReady(), 1)
        if (reset) exoPlayer.s.clear()
        exoPlayer.m(exoPlayer.playbackInfo.copyWithPlaybackState(1), false, 4, 0, 1, false)
    }
    fun q(playWhenReady: Boolean, playerCommand: Int, reason: Int) = exoPlayer.setPlayWhenReady(playWhenReady && playerCommand != -1)
    fun setPlayWhenReady(playWhenReady: Boolean) {
        r()
        val command = audioFocusManager.d(playWhenReady, exoPlayer.playbackInfo.playbackState)
        q(playWhenReady, command, g(playWhenReady, command))
    }
    fun B0(listener: Player.EventListener) = exoPlayer.B0(listener)
    fun setRepeatMode(repeatMode: Int) = exoPlayer.setRepeatMode(repeatMode)
    fun A0() = exoPlayer.s.isNotEmpty()
    fun C0() = exoPlayer.playbackInfo.playbackState
    fun getCurrentWindowIndex() = exoPlayer.c()
    fun F0() = vc0(0L, 0L)
    fun I0() = exoPlayer.X0()
    fun J0() = exoPlayer.repeatMode
    fun K0() = exoPlayer.playbackInfo.playbackState == 3 && exoPlayer.playbackInfo.f
    fun L0() = 0
    fun N0() = exoPlayer.c()
    fun P0() = op0()
    fun Q0() = 0
    fun R0() = exoPlayer.playbackInfo.a
    fun T0() = exoPlayer.z
    fun U0() = C.usToMs(exoPlayer.playbackInfo.n)
    fun V0() = cs0(*arrayOfNulls(exoPlayer.j.size))
    fun X0() = exoPlayer.X0()
    fun b() = nd0(1f)
    fun getDuration() = C.TIME_UNSET
    fun hasNext() = t0() != -1
    fun hasPrevious() = z0() != -1
    fun t0() = if (getCurrentWindowIndex() + 1 < exoPlayer.playbackInfo.a.e) getCurrentWindowIndex() + 1 else -1
    fun u0() = false
    fun seekTo(windowIndex: Int, positionMs: Long) {
        r()
        exoPlayer.seekTo(windowIndex, positionMs)
    }
    fun getPlayWhenReady() = exoPlayer.playbackInfo.f
    fun z0() = if (getCurrentWindowIndex() > 0) getCurrentWindowIndex() - 1 else -1

    companion object {
        /** Why play-when-ready changed: 2 when focus held it back. */
        fun g(playWhenReady: Boolean, playerCommand: Int) = if (playWhenReady && playerCommand != 1) 2 else 1
    }
}

/** Player view: shows [shownPlayer]; the controller is off unless [controllerUsed]. */
class PlayerView(context: Context) : FrameLayout(context) {
    var shownPlayer: Player? = null
        private set
    var controllerUsed = true
        private set

    fun setPlayer(player: Player?) { shownPlayer = player }
    fun setUseController(useController: Boolean) { controllerUsed = useController }
}
