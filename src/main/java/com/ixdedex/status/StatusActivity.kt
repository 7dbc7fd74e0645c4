/*
 * Reads the folder path from the launching intent and lists that folder's plain files, sorted by
 * name. It gives each file to StatusPagerAdapter as a Memory item: a video when the name ends in
 * .mp4 and an image otherwise. It then sets a PagerView over that adapter as the content and shows
 * the first page.
 */
package com.ixdedex.status

import android.os.Bundle
import com.ixdedex.status.adapter.StatusPagerAdapter
import com.ixdedex.status.model.StatusInfo
import com.ixdedex.status.model.enums.HomeType
import com.ixdedex.status.model.enums.StatusInfoType
import java.io.File
import unnamed.ComponentActivity
import unnamed.PagerView
import unnamed.TypedItem

/** Launcher: shows the statuses in the folder named by the intent's [EXTRA_DIR], one page each, in name order. */
class StatusActivity : ComponentActivity() {
    lateinit var adapter: StatusPagerAdapter
    lateinit var pager: PagerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If listFiles returns null because there is no such folder, orEmpty turns that into no
        // pages instead of a crash.
        val files = File(intent.getStringExtra(EXTRA_DIR).orEmpty()).listFiles().orEmpty()
            .filter { it.isFile }.sortedBy { it.name }
        adapter = StatusPagerAdapter(this)
        adapter.items = files.map {
            // The check is case-sensitive, so a file named a.MP4 becomes an IMAGE item.
            val type = if (it.name.endsWith(".mp4")) StatusInfoType.VIDEO else StatusInfoType.IMAGE
            TypedItem(HomeType.Memory, StatusInfo(it.path, type, it.path))
        }
        pager = PagerView(this, adapter)
        setContentView(pager)
        pager.show(0)
    }

    companion object {
        const val EXTRA_DIR = "dir"
    }
}
