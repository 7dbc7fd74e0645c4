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
import unnamed.fn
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
        builder.built = true
        SimpleExoPlayer(builder)
    }
) : PagerAdapter(), DefaultLifecycleObserver, ExoPlayer {

    // Path last loaded into the player; in setPrimaryItem a different path reloads it, the same one skips the
    // reload.
    var currentPath: String? = null

    private val player = player

    private val lifecycle: LifecycleRegistry = activity.lifecycleRegistry

    // Replaced as a whole; getCount() reports its size, and positions outside it get a blank page.
    var items = listOf<TypedItem<HomeType>>()

    init {
        // Paired with the removal at the start of onDestroy.
        lifecycle.addObserver(this)
        player.G0(true)
        player.M0(2)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the page view itself as the key, so a page matches only its own view.
        return `object` == view
    }

    override fun getItemPosition(item: Any): Int {
        // Items are always recreated when the data set changes
        return -2
    }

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
        player.G0(false)
    }

    // Removes this observer before releasing the player, which undoes the registration made in
    // init.
    override fun onDestroy(owner: LifecycleOwner) {
        (owner.lifecycle as LifecycleRegistry).observers.remove(this)

        // Release the player and everything it holds
        player.r()
        player.t.a(false)
        val streamVolumeManager = player.v
        // The i flag makes the receiver unregister at most once; Android throws on a second
        // unregister.
        if (!streamVolumeManager.i) {
            streamVolumeManager.a.unregisterReceiver(streamVolumeManager.e)
            streamVolumeManager.i = true
        }
        val wakeLockManager = player.w
        wakeLockManager.d = false
        wakeLockManager.a()
        val wifiLockManager = player.x
        wifiLockManager.d = false
        wifiLockManager.a()
        val audioFocusManager = player.u
        audioFocusManager.c = null
        audioFocusManager.a()

        val exoPlayer = player.j
        val internalPlayer = exoPlayer.n
        // Ask the playback thread to release and wait for it without giving up an interrupt
        val released = synchronized(internalPlayer) {
            // When D is already set or thread o has stopped, nothing is sent and released is true.
            if (!internalPlayer.D && internalPlayer.o.isAlive) {
                internalPlayer.n.c(7)
                var wasInterrupted = false
                while (!internalPlayer.D) {
                    try {
                        (internalPlayer as java.lang.Object).wait()
                    } catch (e: InterruptedException) {
                        wasInterrupted = true
                    }
                }
                if (wasInterrupted) {
                    Thread.currentThread().interrupt()
                }
                internalPlayer.D
            } else {
                true
            }
        }
        if (!released) {
            exoPlayer.g(nb0.a)
        }
        exoPlayer.l.removeCallbacksAndMessages(null)
        val analyticsCollector = exoPlayer.v
        if (analyticsCollector != null) {
            exoPlayer.x.d(analyticsCollector)
        }
        exoPlayer.F = exoPlayer.F.g(1)
        exoPlayer.F = exoPlayer.F.a(exoPlayer.F.b)
        exoPlayer.F.n = exoPlayer.F.p
        exoPlayer.F.o = 0L

        player.i()
        val surface = player.y
        // y is released only when z is set; the reference is dropped either way.
        if (surface != null) {
            if (player.z) {
                surface.release()
            }
            player.y = null
        }
        if (player.N) {
            throw NullPointerException()
        }
        player.J = Collections.emptyList()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var view: View? = null
        // An out-of-range position gives null and falls through to a blank page.
        val item = items.getOrNull(position)
        item?.dataType.let { homeType ->
            when (homeType) {
                HomeType.Memory, HomeType.History -> {
                    // Data that is not a StatusInfo makes this cast throw.
                    val data = item?.data as StatusInfo
                    // As an expression this when covers every StatusInfoType constant.
                    view = when (data.type) {
                        StatusInfoType.VIDEO -> PlayerView(container.context).also {
                            it.setUseController(false)
                        }
                        StatusInfoType.IMAGE -> ImageView(container.context).also {
                            val imagePath = data.imageUri
                            val request = fn.d(it.context).j(imagePath).p(ys.a, dt())
                            request.F = true
                            request.y(it)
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
        return view!!
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        if (`object` !is View) return
        val view: View = `object`
        // Pages become current before the lifecycle reaches RESUMED are ignored here.
        if (lifecycle.currentState.compareTo(Lifecycle.State.RESUMED) < 0) return
        val item = items.getOrNull(position)
        val data = item?.data
        if (view is PlayerView && data is StatusInfo && StatusInfoType.VIDEO == data.type) {
            if (currentPath != data.path) {
                currentPath = data.path
                // The view is detached while the player is rebuilt and attached again below.
                view.setPlayer(null)
                player.p(false)

                // Play the file at the path from its start
                val context = container.context
                val path = data.path
                // If the package lookup fails the version part reads ?, and a null versionName is
                // concatenated as the text null.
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
                Objects.requireNonNull(mediaId)
                val clippingProperties = MediaItem.ClippingProperties(0L, Long.MIN_VALUE, false, false, false, null)
                val metadata = MediaMetadata(null, null)
                val mediaItem = MediaItem(mediaId, clippingProperties, playbackProperties, metadata, null)
                Objects.requireNonNull(playbackProperties)
                val drmConfiguration = mediaItem.b.c
                val drmSessionManager: DrmSessionManager
                if (drmConfiguration != null && drmConfiguration.b != null && Util.SDK_INT >= 18) {
                    val httpDataSourceFactory = DefaultHttpDataSourceFactory(ExoPlayerLibraryInfo.DEFAULT_USER_AGENT, null)
                    val drmCallback = HttpMediaDrmCallback(drmConfiguration.b.toString(), drmConfiguration.f, httpDataSourceFactory)
                    for ((key, value) in drmConfiguration.c) {
                        Objects.requireNonNull(key)
                        Objects.requireNonNull(value)
                        // Writes to d are made under d's own monitor.
                        synchronized(drmCallback.d) {
                            drmCallback.d.put(key, value)
                        }
                    }
                    val keyRequestParameters = HashMap<String, String>()
                    val drmLoadErrorHandlingPolicy = DefaultLoadErrorHandlingPolicy()
                    val uuid = drmConfiguration.a
                    val mediaDrmProvider = FrameworkMediaDrm.DEFAULT_PROVIDER
                    Objects.requireNonNull(uuid)
                    val multiSession = drmConfiguration.d
                    val playClearContentWithoutKey = drmConfiguration.e
                    val clearContentTrackTypes = Ints.toArray(drmConfiguration.g)
                    for (trackType in clearContentTrackTypes) {
                        // Every clear content track type must be 1 or 2.
                        Assertions.checkArgument(trackType == 2 || trackType == 1)
                    }
                    val sessionManager = DefaultDrmSessionManager(
                        uuid, mediaDrmProvider, drmCallback, keyRequestParameters, multiSession,
                        clearContentTrackTypes.clone(), playClearContentWithoutKey,
                        drmLoadErrorHandlingPolicy, 300000L, null
                    )
                    drmSessionManager = sessionManager
                    val keySetId = drmConfiguration.h
                    // The key set id is copied, so later changes to drmConfiguration.h do not
                    // reach the session manager.
                    val keySetIdCopy = if (keySetId != null) Arrays.copyOf(keySetId, keySetId.size) else null
                    // v and w are set only after m is checked to be empty.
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
                val exoPlayer = player.j
                val mediaSources = Collections.singletonList(mediaSource)
                for (index in mediaSources.indices) {
                    Objects.requireNonNull(mediaSources[index])
                }
                exoPlayer.c()
                exoPlayer.X0()
                exoPlayer.A++
                if (!exoPlayer.s.isEmpty()) {
                    // Existing entries in s are removed, so the new source replaces the playlist
                    // rather than adding to it.
                    exoPlayer.j(0, exoPlayer.s.size)
                }
                val holders = ArrayList<MediaSourceList.MediaSourceHolder>()
                for (index in mediaSources.indices) {
                    val holder = MediaSourceList.MediaSourceHolder(mediaSources[index], exoPlayer.t)
                    holders.add(holder)
                    // Each entry goes into s at the same index as its source, keeping s and
                    // holders in step.
                    exoPlayer.s.add(index, ExoPlayerImpl.a(holder.b, holder.a.n))
                }
                exoPlayer.E = exoPlayer.E.f(0, holders.size)
                val timeline = PlaylistTimeline(exoPlayer.s, exoPlayer.E)
                if (!timeline.q() && -1 >= timeline.e) {
                    throw IllegalSeekPositionException(timeline, -1, C.TIME_UNSET)
                }
                val startWindowIndex = timeline.a(exoPlayer.z)
                val maskedInfo = exoPlayer.f(
                    exoPlayer.F, timeline,
                    exoPlayer.d(timeline, startWindowIndex, C.TIME_UNSET)
                )
                var playbackState = maskedInfo.d
                // A set start index moves the state off 1: to 2 when it falls inside a non-empty
                // timeline, else to 4.
                if (startWindowIndex != -1 && playbackState != 1) {
                    playbackState = if (!timeline.q() && startWindowIndex < timeline.e) 2 else 4
                }
                val newInfo = maskedInfo.g(playbackState)
                val startPosition = C.msToUs(C.TIME_UNSET)
                exoPlayer.n.n.b(17, ExoPlayerImplInternal.a(holders, exoPlayer.E, startWindowIndex, startPosition, null)).sendToTarget()
                exoPlayer.m(newInfo, false, 4, 0, 1, false)

                player.w0(player.E0(), 0L)

                // Prepare the player
                player.r()
                val playWhenReady = player.x0()
                val playerCommand = player.u.d(playWhenReady, 2)
                player.q(playWhenReady, playerCommand, SimpleExoPlayer.g(playWhenReady, playerCommand))
                val currentInfo = exoPlayer.F
                // Preparation runs only while the state is 1; an empty timeline goes to 4, any
                // other to 2.
                if (currentInfo.d == 1) {
                    val clearedInfo = currentInfo.e(null)
                    val preparingInfo = clearedInfo.g(if (clearedInfo.a.q()) 4 else 2)
                    exoPlayer.A++
                    exoPlayer.n.n.a.obtainMessage(0).sendToTarget()
                    exoPlayer.m(preparingInfo, false, 4, 1, 1, false)
                }
            } else {
                if (!player.K0()) {
                    player.r()
                    if (!player.j.F.f) {
                        player.G0(true)
                    }
                }
            }
            // Reached from both the reload and the same-path branch, so the current video page
            // always ends attached.
            view.setPlayer(player)
        } else {
            // Any non-video page calls G0(false), but only when K0() is true.
            if (player.K0()) player.G0(false)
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

    override fun D0(listener: Player.EventListener) {
        player.j.D0(listener)
    }

    override fun E0(): Int {
        return player.E0()
    }

    override fun F0(): vc0 {
        return player.F0()
    }

    override fun G0(playWhenReady: Boolean) {
        player.G0(playWhenReady)
    }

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

    override fun M0(repeatMode: Int) {
        // Like the other calls that reach player.j directly, r() runs first.
        player.r()
        player.j.M0(repeatMode)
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

    override fun S0(): Looper {
        return player.j.w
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
        // An index outside player.j.j throws.
        return player.j.j[index].u()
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
        return C.usToMs(player.j.F.o)
    }

    override fun w0(windowIndex: Int, positionMs: Long) {
        return player.w0(windowIndex, positionMs)
    }

    override fun x0(): Boolean {
        return player.x0()
    }

    override fun y0(enabled: Boolean) {
        player.r()
        player.j.y0(enabled)
    }

    override fun z0(): Int {
        return player.z0()
    }

    companion object {
        private val TAG = StatusPagerAdapter::class.java.simpleName
    }
}
