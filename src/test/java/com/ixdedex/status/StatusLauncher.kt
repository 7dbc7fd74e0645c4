package com.ixdedex.status

import android.widget.ImageView
import com.ixdedex.status.model.StatusInfo
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.PlayerView
import unnamed.SimpleExoPlayer

/**
 * The start, not a test: runs the app under Robolectric on the folder given as -Dstatus.dir, goes to each page
 * and prints what it shows, then destroys the activity and says whether the player was released.
 */
@RunWith(RobolectricTestRunner::class)
class StatusLauncher {
    @Test
    fun start() {
        val dir = File(System.getProperty("status.dir") ?: error("name the folder with -Dstatus.dir=..."))
        val controller = launch(dir)
        val activity = controller.get()
        var player: SimpleExoPlayer? = null
        for (position in 0 until activity.adapter.getCount()) {
            activity.pager.show(position)
            settle(activity)?.let { player = it }
            val file = (activity.adapter.items[position].data as StatusInfo).path
            val shows = when (val view = activity.pager.getChildAt(0)) {
                is ImageView -> view.drawable?.let { "image ${it.intrinsicWidth}x${it.intrinsicHeight}" } ?: "image, nothing decoded"
                is PlayerView -> "player view, loaded ${activity.adapter.currentPath}, state ${player?.C0()}, playing ${player?.K0()}"
                else -> "blank"
            }
            println("page $position: $file: $shows")
        }
        activity.finish()
        controller.pause().stop().destroy()
        println("player released: ${player?.exoPlayer?.internalPlayer?.released ?: "no video page"}")
    }
}
