package com.ixdedex.status

import android.content.Intent
import android.os.Looper
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.AdsSdkCore
import unnamed.FlurryAgentCore
import unnamed.FlurryKeyStore
import unnamed.GlobalKoinContext
import unnamed.MainProcessRegistry
import unnamed.PlayerView
import unnamed.SimpleExoPlayer

/** Clears what a new process would not have, as stopping the app would, so the next app start is a first one. */
fun resetProcess() {
    GlobalKoinContext.context = null
    MainProcessRegistry.current = null
    FlurryAgentCore.initialized.set(false)
    FlurryKeyStore.getInstance().activeKey = null
    with(AdsSdkCore.getInstance()) {
        initializing = false
        initialized = false
        listeners.clear()
    }
}

/** Waits until [executor] has run everything queued before this call. */
fun drain(executor: Executor) {
    val latch = CountDownLatch(1)
    executor.execute(latch::countDown)
    latch.await(5, TimeUnit.SECONDS)
}

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Runs a layout pass; on a video page also lets the playback thread answer. Gives the page's player, if any. */
fun settle(activity: StatusActivity): SimpleExoPlayer? {
    idleMain()
    val player = (activity.pager.getChildAt(0) as? PlayerView)?.shownPlayer as? SimpleExoPlayer ?: return null
    drain(player.exoPlayer.internalPlayer.handler.a::post)
    idleMain()
    return player
}

/** Opens the launcher activity on [dir]: `.png` files become real images, the rest hold text. */
fun launch(dir: File, vararg names: String, resume: Boolean = true) = Robolectric.buildActivity(
    StatusActivity::class.java,
    Intent().putExtra(StatusActivity.EXTRA_DIR, dir.path)
).also {
    for (name in names) {
        val file = File(dir, name)
        if (name.endsWith(".png")) ImageIO.write(BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", file)
        else file.writeText("not decoded")
    }
    if (resume) it.setup() else it.create()
}
