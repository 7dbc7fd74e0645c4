/*
 * Runs a pager over the TypedItem list in items, building one view per position: a PlayerView for
 * video StatusInfo, an ImageView for image StatusInfo, and a blank View for anything else.
 * setPrimaryItem is where playback happens. Once the activity is RESUMED, it attaches the single
 * shared player to the current video page, and it builds and prepares a new ProgressiveMediaSource
 * only when that page's path differs from currentPath. The adapter registers itself as a lifecycle
 * observer. It pauses the player in onPause and tears it down in onDestroy. Each ExoPlayer
 * override passes straight through to the same player or to its exoPlayer.
 */
package com.ixdedex.status.adapter

import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.google.common.primitives.Ints
import com.ixdedex.status.model.StatusInfo
import com.ixdedex.status.model.enums.HomeType
import com.ixdedex.status.model.enums.StatusInfoType

import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.Objects

import unnamed.Assertions
import unnamed.C
import unnamed.ComponentActivity
import unnamed.DefaultDataSourceFactory
import unnamed.DefaultDrmSessionManager
import unnamed.DefaultExtractorsFactory
import unnamed.DefaultHttpDataSourceFactory
import unnamed.DefaultLoadErrorHandlingPolicy
import unnamed.DrmSessionManager
import unnamed.ExoPlayer
import unnamed.ExoPlayerImpl
import unnamed.ExoPlayerImplInternal
import unnamed.ExoPlayerLibraryInfo
import unnamed.FrameworkMediaDrm
import unnamed.HttpMediaDrmCallback
import unnamed.IllegalSeekPositionException
import unnamed.ImageLoader
import unnamed.LifecycleRegistry
import unnamed.MediaItem
import unnamed.MediaMetadata
import unnamed.MediaSourceList
import unnamed.PagerAdapter
import unnamed.Player
import unnamed.PlayerView
import unnamed.PlaylistTimeline
import unnamed.ProgressiveMediaSource
import unnamed.SimpleExoPlayer
import unnamed.Timeline
import unnamed.TypedItem
import unnamed.Util
import unnamed.cs0
import unnamed.dt
import unnamed.nb0
import unnamed.nd0
import unnamed.op0
import unnamed.vc0
import unnamed.ys

/**
 * Pages over items, one view per position, and shares one player among the video pages; the ExoPlayer
 * overrides forward to that player.
 */
class StatusPagerAdapter(
    activity: ComponentActivity,
    // Builds a default player for the activity
    player: SimpleExoPlayer = SimpleExoPlayer.Builder(activity).let { builder ->
        Assertions.checkState(!builder.built)
        /**
         * The flag is set before construction, so checkState throws if this builder was already
         * used. The default argument is evaluated for each construction that omits player, so each
         * such adapter builds its own player.
         */
        builder.built = true
        SimpleExoPlayer(builder)
    }
) : PagerAdapter(), DefaultLifecycleObserver, ExoPlayer {

    // Path last loaded into the player; in setPrimaryItem a different path reloads it, the same one skips the
    // reload.
    var currentPath: String? = null

    // The one player behind every video page; only setPrimaryItem attaches it to a PlayerView, and
    // every ExoPlayer override delegates to it.
    private val player = player

    // Taken from the activity and used twice: the constructor registers this observer on it, and
    // setPrimaryItem reads its currentState to gate playback.
    private val lifecycle: LifecycleRegistry = activity.lifecycleRegistry

    // Replaced as a whole; getCount() reports its size, and positions outside it get a blank page.
    var items = listOf<TypedItem<HomeType>>()

    // Runs once per adapter, so playWhenReady is already true before any page becomes primary.
    init {
        // Paired with the removal at the start of onDestroy.
        lifecycle.addObserver(this)
        player.setPlayWhenReady(true)
        player.setRepeatMode(2)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the page view itself as the key, so a page matches only its own view.
        return `object` == view
    }

    override fun getItemPosition(item: Any): Int {
        // Items are always recreated when the data set changes
        return -2
    }

    // Follows items directly, so assigning a new list changes the count at once; an empty list
    // gives zero pages.
    override fun getCount(): Int {
        return items.size
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    // instantiateItem always returns a View, so any other object is left alone.
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        if (`object` !is View) return
        container.removeView(`object`)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        // Only pauses. onResume does not turn playWhenReady back on; inside this class that
        // happens only in setPrimaryItem's unchanged-path branch, when the page becomes primary
        // again.
        player.setPlayWhenReady(false)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        (owner.lifecycle as LifecycleRegistry).observers.remove(this)

        // Release the player and everything it holds
        player.r()
        // Teardown runs in a fixed order: stream volume receiver, wake and wifi locks, audio
        // focus, then the internal playback thread, then the exoPlayer state and the surface.
        player.t.a(false)
        val streamVolumeManager = player.streamVolumeManager
        // The released flag makes the receiver unregister at most once; Android throws on a second
        // unregister.
        if (!streamVolumeManager.released) {
            streamVolumeManager.context.unregisterReceiver(streamVolumeManager.receiver)
            streamVolumeManager.released = true
        }
        val wakeLockManager = player.wakeLockManager
        // The wake lock and wifi lock managers are handled the same way: d is cleared, then a() is
        // called.
        wakeLockManager.d = false
        wakeLockManager.a()
        val wifiLockManager = player.wifiLockManager
        wifiLockManager.d = false
        wifiLockManager.a()
        val audioFocusManager = player.audioFocusManager
        audioFocusManager.c = null
        audioFocusManager.a()

        val exoPlayer = player.exoPlayer
        // Release is sent to the playback thread while holding internalPlayer's monitor. wait()
        // gives up that monitor, so the thread can set released while this thread is blocked.
        val internalPlayer = exoPlayer.internalPlayer
        // Ask the playback thread to release and wait for it without giving up an interrupt
        val released = synchronized(internalPlayer) {
            // When already released or the playback thread has stopped, nothing is sent and released is true.
            if (!internalPlayer.released && internalPlayer.playbackThread.isAlive) {
                // Message 7 is sent only once, before the wait loop starts.
                internalPlayer.handler.c(7)
                var wasInterrupted = false
                // Looping on released, rather than waiting once, means a wake-up that arrives
                // before released is set just waits again.
                while (!internalPlayer.released) {
                    try {
                        (internalPlayer as java.lang.Object).wait()
                    } catch (e: InterruptedException) {
                        // The interrupt is recorded instead of ending the wait, so release always
                        // completes. The flag is restored on the thread afterwards, so callers
                        // higher up still see it.
                        wasInterrupted = true
                    }
                }
                if (wasInterrupted) {
                    Thread.currentThread().interrupt()
                }
                internalPlayer.released
            } else {
                true
            }
        }
        if (!released) {
            exoPlayer.g(nb0.a)
        }
        exoPlayer.l.removeCallbacksAndMessages(null)
        val analyticsCollector = exoPlayer.analyticsCollector
        // The collector is detached from x only if one was set.
        if (analyticsCollector != null) {
            exoPlayer.x.d(analyticsCollector)
        }
        // playbackInfo is rebuilt in steps. First the playback state is set to 1, then a(b) is
        // applied, then n takes p's value and o is zeroed; after this, v0() reports 0.
        exoPlayer.playbackInfo = exoPlayer.playbackInfo.copyWithPlaybackState(1)
        exoPlayer.playbackInfo = exoPlayer.playbackInfo.a(exoPlayer.playbackInfo.b)
        exoPlayer.playbackInfo.n = exoPlayer.playbackInfo.p
        exoPlayer.playbackInfo.o = 0L

        player.i()
        val surface = player.surface
        // The surface is released only when z is set; the reference is dropped either way.
        if (surface != null) {
            if (player.z) {
                surface.release()
            }
            player.surface = null
        }
        if (player.N) {
            throw NullPointerException()
        }
        // J is emptied last, after the surface has been handled.
        player.J = Collections.emptyList()
    }

    // Every call adds exactly one view to the container and returns that same view, which is the
    // key isViewFromObject compares against.
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var view: View? = null
        // getOrNull means a position past the end of items yields a null item and so a blank View,
        // never an exception.
        val item = items.getOrNull(position)
        // let runs on the nullable result, so a null item gives a null homeType and falls to the
        // empty else branch.
        item?.dataType.let { homeType ->
            when (homeType) {
                HomeType.Memory, HomeType.History -> {
                    // Memory and History items must carry StatusInfo data. Any other data, or null
                    // data, fails this cast and throws.
                    val data = item?.data as StatusInfo
                    view = when (data.type) {
                        StatusInfoType.VIDEO -> PlayerView(container.context).also {
                            // The PlayerView starts with no player; setPrimaryItem attaches the
                            // shared one when this page becomes primary.
                            it.setUseController(false)
                        }
                        StatusInfoType.IMAGE -> ImageView(container.context).also {
                            // Images load from imageUri, while videos use path in setPrimaryItem.
                            val imagePath = data.imageUri
                            val request = ImageLoader.with(it.context).load(imagePath).p(ys.a, dt())
                            request.F = true
                            request.into(it)
                        }
                    }
                }
                else -> {
                }
            }
        }
        // Every position gets a View added, which destroyItem and isViewFromObject rely on.
        if (view == null) {
            view = View(container.context)
        }
        container.addView(view)
        // view is a captured var changed inside the lambda, so it cannot be smart-cast; after the
        // null check above it is never null here.
        return view!!
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        if (`object` !is View) return
        val view: View = `object`
        // Below RESUMED, nothing happens and currentPath is left alone, so the same page loads
        // normally on a later call made while RESUMED.
        if (lifecycle.currentState.compareTo(Lifecycle.State.RESUMED) < 0) return
        val item = items.getOrNull(position)
        val data = item?.data
        // The player is attached only when the page is a PlayerView and the item at this position
        // is a video StatusInfo; other combinations take the else branch below.
        if (view is PlayerView && data is StatusInfo && StatusInfoType.VIDEO == data.type) {
            // Example: moving from a page with path a.mp4 to one with b.mp4 reloads and stores
            // b.mp4. Calling again on the b.mp4 page skips the reload and only resumes. onDestroy
            // never clears currentPath.
            if (currentPath != data.path) {
                currentPath = data.path
                // The view lets go of the player before the source is replaced, and gets it back
                // at the end of this branch.
                view.setPlayer(null)
                player.p(false)

                // Play the file at the path from its start
                val context = container.context
                val path = data.path
                // If the package lookup throws NameNotFoundException, the user agent keeps "?" as
                // its version.
                var versionName: String? = "?"
                try {
                    val packageName = context.packageName
                    versionName = context.packageManager.getPackageInfo(packageName, 0).versionName
                } catch (e: PackageManager.NameNotFoundException) {
                }
                val userAgent = "com.example.status.saver/" + versionName +
                        " (Linux;Android " + Build.VERSION.RELEASE + ") " + "ExoPlayerLib/2.12.1"
                val dataSourceFactory = DefaultDataSourceFactory(context, userAgent)
                val extractorsFactory = DefaultExtractorsFactory()
                val loadErrorHandlingPolicy = DefaultLoadErrorHandlingPolicy()
                val uri = Uri.parse(path)
                Assertions.checkState(true)
                val playbackProperties: MediaItem.PlaybackProperties?
                val mediaId: String?
                if (uri != null) {
                    playbackProperties = MediaItem.PlaybackProperties(
                        uri, null, null, Collections.emptyList(), null,
                        Collections.emptyList(), null, null, null
                    )
                    mediaId = uri.toString()
                } else {
                    mediaId = null
                    playbackProperties = null
                }
                // Throws when the parse gave no Uri, before any MediaItem is built.
                Objects.requireNonNull(mediaId)
                val clippingProperties = MediaItem.ClippingProperties(0L, Long.MIN_VALUE, false, false, false, null)
                val metadata = MediaMetadata(null, null)
                val mediaItem = MediaItem(mediaId, clippingProperties, playbackProperties, metadata, null)
                Objects.requireNonNull(playbackProperties)
                val drmConfiguration = mediaItem.playbackProperties.drmConfiguration
                val drmSessionManager: DrmSessionManager
                // The DRM branch is taken only when the item has a DRM configuration with a
                // license URI and SDK_INT is at least 18. Otherwise the fixed DrmSessionManager.a
                // is used.
                if (drmConfiguration != null && drmConfiguration.licenseUri != null && Util.SDK_INT >= 18) {
                    val httpDataSourceFactory = DefaultHttpDataSourceFactory(ExoPlayerLibraryInfo.DEFAULT_USER_AGENT, null)
                    val drmCallback = HttpMediaDrmCallback(drmConfiguration.licenseUri.toString(), drmConfiguration.forceDefaultLicenseUri, httpDataSourceFactory)
                    // Each license request header is null-checked and copied into the callback's
                    // map d, with that map locked for each put.
                    for ((key, value) in drmConfiguration.requestHeaders) {
                        Objects.requireNonNull(key)
                        Objects.requireNonNull(value)
                        synchronized(drmCallback.d) {
                            drmCallback.d.put(key, value)
                        }
                    }
                    val keyRequestParameters = HashMap<String, String>()
                    val drmLoadErrorHandlingPolicy = DefaultLoadErrorHandlingPolicy()
                    val uuid = drmConfiguration.uuid
                    val mediaDrmProvider = FrameworkMediaDrm.DEFAULT_PROVIDER
                    Objects.requireNonNull(uuid)
                    val multiSession = drmConfiguration.multiSession
                    val playClearContentWithoutKey = drmConfiguration.playClearContentWithoutKey
                    val clearContentTrackTypes = Ints.toArray(drmConfiguration.sessionForClearTypes)
                    for (trackType in clearContentTrackTypes) {
                        // Any track type other than 1 or 2 makes checkArgument throw before the
                        // session manager is built.
                        Assertions.checkArgument(trackType == 2 || trackType == 1)
                    }
                    val sessionManager = DefaultDrmSessionManager(
                        uuid, mediaDrmProvider, drmCallback, keyRequestParameters, multiSession,
                        clearContentTrackTypes.clone(), playClearContentWithoutKey,
                        drmLoadErrorHandlingPolicy, 300000L, null
                    )
                    drmSessionManager = sessionManager
                    val keySetId = drmConfiguration.keySetId
                    // The key set id is copied, so later changes to drmConfiguration.keySetId do not
                    // reach the session manager.
                    val keySetIdCopy = if (keySetId != null) Arrays.copyOf(keySetId, keySetId.size) else null
                    // checkState throws if the session manager's m is not empty; only then are v
                    // set to 0 and w set to the copied key set id.
                    Assertions.checkState(sessionManager.m.isEmpty())
                    sessionManager.v = 0
                    sessionManager.w = keySetIdCopy
                } else {
                    drmSessionManager = DrmSessionManager.a
                }
                val mediaSource = ProgressiveMediaSource(
                    mediaItem, dataSourceFactory, extractorsFactory, drmSessionManager,
                    loadErrorHandlingPolicy, 1048576
                )

                // Replace the playlist with the new source
                player.r()
                Objects.requireNonNull(player.s)
                val exoPlayer = player.exoPlayer
                // The list holds just the one new source, so each loop below runs a single time,
                // at index 0.
                val mediaSources = Collections.singletonList(mediaSource)
                for (index in mediaSources.indices) {
                    Objects.requireNonNull(mediaSources[index])
                }
                exoPlayer.c()
                exoPlayer.X0()
                // A is increased before the masked playback info is published, and again when
                // preparing below.
                exoPlayer.A++
                if (!exoPlayer.s.isEmpty()) {
                    // Any entries already in s are passed to j(0, s.size) first, so the new holder
                    // is then inserted at index 0.
                    exoPlayer.j(0, exoPlayer.s.size)
                }
                val holders = ArrayList<MediaSourceList.MediaSourceHolder>()
                for (index in mediaSources.indices) {
                    val holder = MediaSourceList.MediaSourceHolder(mediaSources[index], exoPlayer.t)
                    holders.add(holder)
                    exoPlayer.s.add(index, ExoPlayerImpl.a(holder.b, holder.a.n))
                }
                // With one source, E is updated by f(0, 1), and the timeline is built from s and
                // that E.
                exoPlayer.E = exoPlayer.E.f(0, holders.size)
                val timeline = PlaylistTimeline(exoPlayer.s, exoPlayer.E)
                if (!timeline.q() && -1 >= timeline.e) {
                    throw IllegalSeekPositionException(timeline, -1, C.TIME_UNSET)
                }
                // The start window is taken from the new timeline by timeline.a(exoPlayer.z).
                val startWindowIndex = timeline.a(exoPlayer.z)
                val maskedInfo = exoPlayer.f(
                    exoPlayer.playbackInfo, timeline,
                    exoPlayer.d(timeline, startWindowIndex, C.TIME_UNSET)
                )
                var playbackState = maskedInfo.playbackState
                // The masked state is kept when the start index is -1 or the state is 1. Otherwise
                // it becomes 2 if the index is inside a non-empty timeline, else 4. Example: one
                // source, e is 1, index 0, so the state is 2.
                if (startWindowIndex != -1 && playbackState != 1) {
                    playbackState = if (!timeline.q() && startWindowIndex < timeline.e) 2 else 4
                }
                val newInfo = maskedInfo.copyWithPlaybackState(playbackState)
                val startPosition = C.msToUs(C.TIME_UNSET)
                // The holders, E, the start window and the start position go to the internal
                // handler as message 17, and m then publishes newInfo.
                exoPlayer.internalPlayer.handler.b(17, ExoPlayerImplInternal.a(holders, exoPlayer.E, startWindowIndex, startPosition, null)).sendToTarget()
                exoPlayer.m(newInfo, false, 4, 0, 1, false)

                player.seekTo(player.getCurrentWindowIndex(), 0L)

                // Prepare the player
                player.r()
                val playWhenReady = player.getPlayWhenReady()
                // The audio focus manager turns the current playWhenReady into a command, and q
                // applies both values together.
                val playerCommand = player.audioFocusManager.d(playWhenReady, 2)
                player.q(playWhenReady, playerCommand, SimpleExoPlayer.g(playWhenReady, playerCommand))
                val currentInfo = exoPlayer.playbackInfo
                // Prepare happens only when the state is 1. The state becomes 4 for an empty
                // timeline and 2 otherwise, and message 0 is sent to the internal handler.
                if (currentInfo.playbackState == 1) {
                    val clearedInfo = currentInfo.e(null)
                    val preparingInfo = clearedInfo.copyWithPlaybackState(if (clearedInfo.a.q()) 4 else 2)
                    exoPlayer.A++
                    exoPlayer.internalPlayer.handler.a.obtainMessage(0).sendToTarget()
                    exoPlayer.m(preparingInfo, false, 4, 1, 1, false)
                }
            } else {
                // Same path: nothing is reloaded. When K0() is false, playWhenReady is turned back
                // on unless playbackInfo.f is set.
                if (!player.K0()) {
                    player.r()
                    if (!player.exoPlayer.playbackInfo.f) {
                        player.setPlayWhenReady(true)
                    }
                }
            }
            // Reached after either branch, so the current video page ends up with the player
            // attached.
            view.setPlayer(player)
        } else {
            // Any non-video page calls setPlayWhenReady(false), but only when K0() is true.
            if (player.K0()) player.setPlayWhenReady(false)
        }
    }

    override fun A0(): Boolean {
        return player.A0()
    }

    override fun B0(listener: Player.EventListener) {
        player.B0(listener)
    }

    override fun C0(): Int {
        return player.C0()
    }

    // Unlike B0, removal goes to player.exoPlayer rather than to player.
    override fun D0(listener: Player.EventListener) {
        player.exoPlayer.D0(listener)
    }

    override fun getCurrentWindowIndex(): Int {
        return player.getCurrentWindowIndex()
    }

    override fun F0(): vc0 {
        return player.F0()
    }

    override fun setPlayWhenReady(playWhenReady: Boolean) {
        player.setPlayWhenReady(playWhenReady)
    }

    // Returns the player itself instead of forwarding a call, as Y0 does.
    override fun H0(): Player.c {
        return player
    }

    override fun I0(): Long {
        return player.I0()
    }

    override fun J0(): Int {
        return player.J0()
    }

    override fun K0(): Boolean {
        return player.K0()
    }

    override fun L0(): Int {
        return player.L0()
    }

    override fun setRepeatMode(repeatMode: Int) {
        // Like the other calls that reach player.exoPlayer directly, r() runs first.
        player.r()
        player.exoPlayer.setRepeatMode(repeatMode)
    }

    override fun N0(): Int {
        return player.N0()
    }

    override fun P0(): op0 {
        return player.P0()
    }

    override fun Q0(): Int {
        return player.Q0()
    }

    override fun R0(): Timeline {
        return player.R0()
    }

    // Reads the looper field w straight from exoPlayer, without calling r() first.
    override fun S0(): Looper {
        return player.exoPlayer.w
    }

    override fun T0(): Boolean {
        return player.T0()
    }

    override fun U0(): Long {
        return player.U0()
    }

    override fun V0(): cs0 {
        return player.V0()
    }

    override fun W0(index: Int): Int {
        player.r()
        // An index outside player.exoPlayer.j throws.
        return player.exoPlayer.j[index].u()
    }

    override fun X0(): Long {
        return player.X0()
    }

    override fun Y0(): Player.b {
        return player
    }

    override fun b(): nd0 {
        return player.b()
    }

    override fun getDuration(): Long {
        return player.getDuration()
    }

    override fun hasNext(): Boolean {
        return player.hasNext()
    }

    override fun hasPrevious(): Boolean {
        return player.hasPrevious()
    }

    override fun t0(): Int {
        return player.t0()
    }

    override fun u0(): Boolean {
        return player.u0()
    }

    override fun v0(): Long {
        player.r()
        // playbackInfo.o is stored in microseconds and converted here, so for example 2,500,000
        // gives 2500 ms.
        return C.usToMs(player.exoPlayer.playbackInfo.o)
    }

    // Forwards the call; the player's seekTo result is Unit, so returning it returns nothing.
    override fun seekTo(windowIndex: Int, positionMs: Long) {
        return player.seekTo(windowIndex, positionMs)
    }

    override fun getPlayWhenReady(): Boolean {
        return player.getPlayWhenReady()
    }

    override fun y0(enabled: Boolean) {
        player.r()
        // Reaches exoPlayer directly after r(), in the same way as setRepeatMode and W0.
        player.exoPlayer.y0(enabled)
    }

    override fun z0(): Int {
        return player.z0()
    }

    companion object {
        private val TAG = StatusPagerAdapter::class.java.simpleName
    }
}
