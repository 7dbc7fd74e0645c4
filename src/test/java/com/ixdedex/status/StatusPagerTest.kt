/*
 * Drives StatusActivity on a fresh temporary folder in each test. It checks the pager's single
 * page view, the adapter's view calls, and the shared player: when it loads, plays, pauses, plays
 * again without reloading, and is released with the activity. settle waits for a layout pass and
 * the player's playback thread before player state is read. tearDown resets the process singletons
 * so each test's app start behaves as a first one.
 */
package com.ixdedex.status

import android.net.Uri
import android.view.View
import android.widget.ImageView
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.Player
import unnamed.PlayerView

/** The launcher activity's pages and the shared player, on a folder that each test writes. */
@RunWith(RobolectricTestRunner::class)
class StatusPagerTest {
    /**
     * The rule gives each test a new empty folder and deletes it afterwards, so one test's files
     * never become another test's pages.
     */
    @get:Rule
    val folder = TemporaryFolder()

    @After
    fun tearDown() = resetProcess()

    @Test
    fun `pages show the image, the player view, and go when left`() {
        // Files sort by name, so the pages are 1.png, 2.mp4 and 3.txt.
        val activity = launch(folder.root, "1.png", "2.mp4", "3.txt").get()
        val pager = activity.pager
        val image = pager.getChildAt(0) as ImageView
        // launch writes each .png as a 4 by 3 image, so the decoded drawable has those sizes.
        assertEquals(4, image.drawable.intrinsicWidth)
        assertEquals(3, image.drawable.intrinsicHeight)
        assertEquals(ImageView.ScaleType.CENTER_CROP, image.scaleType)
        pager.show(1)
        val video = pager.getChildAt(0) as PlayerView
        // The pager holds only the current page's view.
        assertEquals(1, pager.childCount)
        assertFalse(video.controllerUsed)
        assertTrue(activity.adapter.isViewFromObject(video, video))
        assertFalse(activity.adapter.isViewFromObject(image, video))
        assertEquals(-2, activity.adapter.getItemPosition(video))
        pager.show(2)
        // 3.txt still gets an ImageView because only a .mp4 name makes a video page.
        assertTrue(pager.getChildAt(0) is ImageView)
    }

    @Test
    fun `out of range gives a blank page and an empty folder none`() {
        val activity = launch(folder.root).get()
        // An empty folder gives no pages, yet asking the adapter for position 0 still returns a
        // bare View.
        assertEquals(0, activity.pager.childCount)
        assertSame(View::class.java, activity.adapter.instantiateItem(activity.pager, 0).javaClass)
    }

    @Test
    fun `a page made current before resume is ignored, the next layout pass once resumed plays it`() {
        // The activity is only created, not started or resumed.
        val controller = launch(folder.root, "1.mp4", resume = false)
        val activity = controller.get()
        activity.adapter.setPrimaryItem(activity.pager, 0, activity.pager.getChildAt(0))
        // Making the page primary before resume sets no current path.
        assertNull(activity.adapter.currentPath)
        controller.start().resume().visible()
        // After resume, the test expects the page's player to report K0 true once the next layout
        // pass has run.
        assertTrue(settle(activity)!!.K0())
    }

    @Test
    fun `a video page loads its path and plays, an image page pauses it, and back plays without reload`() {
        val activity = launch(folder.root, "1.png", "2.mp4").get()
        val states = ArrayList<Int>()
        activity.adapter.B0(object : Player.EventListener {
            override fun a(playbackState: Int) {
                states.add(playbackState)
            }
        })
        activity.pager.show(1)
        val player = settle(activity)!!
        // The first load reports exactly two state changes, 2 then 3.
        assertEquals(listOf(2, 3), states)
        assertTrue(activity.adapter.K0())
        // The media item's URI is the file path parsed as a Uri, the same string that
        // StatusActivity puts in StatusInfo.
        assertEquals(Uri.parse(File(folder.root, "2.mp4").path), player.exoPlayer.s.single().mediaItem.playbackProperties.uri)
        activity.pager.show(0)
        // The pause on the image page takes effect only after the main looper runs.
        idleMain()
        assertFalse(activity.adapter.K0())
        activity.pager.show(1)
        settle(activity)
        assertTrue(activity.adapter.K0())
        // Returning to the video adds no state changes, so the item was not loaded again.
        assertEquals(listOf(2, 3), states)
    }

    @Test
    fun `pause stops playing and destroy releases the player`() {
        val controller = launch(folder.root, "1.mp4")
        val activity = controller.get()
        val adapter = activity.adapter
        // The adapter observes the activity's lifecycle from launch until destroy removes it.
        assertTrue(activity.lifecycleRegistry.observers.contains(adapter))
        val player = settle(activity)!!
        controller.pause()
        assertFalse(player.getPlayWhenReady())
        assertFalse(player.K0())
        // The receiver is captured before destroy so the test can check afterwards that it was
        // unregistered.
        val receiver = player.streamVolumeManager.receiver
        controller.stop().destroy()
        assertFalse(activity.lifecycleRegistry.observers.contains(adapter))
        assertTrue(player.exoPlayer.internalPlayer.released)
        assertEquals(1, player.C0())
        assertFalse(player.audioFocusManager.focused)
        val app = RuntimeEnvironment.getApplication()
        assertFalse(shadowOf(app).registeredReceivers.any { it.broadcastReceiver === receiver })
    }

    @Test
    fun `the adapter forwards to the shared player`() {
        val activity = launch(folder.root, "1.mp4").get()
        val adapter = activity.adapter
        settle(activity)
        // Calls through the adapter reach the shared player, so the repeat mode (1) and the seek
        // (window 0, 1500 ms) read back through the adapter.
        adapter.setRepeatMode(1)
        adapter.seekTo(0, 1500L)
        assertEquals(1, adapter.J0())
        assertEquals(1500L, adapter.X0())
        assertEquals(0, adapter.getCurrentWindowIndex())
        // For arguments 0 and 1, the test expects W0 to give 2 and 1.
        assertEquals(listOf(2, 1), listOf(adapter.W0(0), adapter.W0(1)))
        assertTrue(adapter.getPlayWhenReady())
        assertEquals(0L, adapter.v0())
        adapter.setPlayWhenReady(false)
        assertFalse(adapter.K0())
    }
}
