// Stand-in for the support library's lifecycle, activity and view pager classes (obfuscated names kept).
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup

/** A lifecycle; [b] lists its states in order. */
abstract class ed {
    enum class b { DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED }
}

/** Owner of a lifecycle. */
interface kd {
    fun a(): ed
}

/** Lifecycle observer: [a] create, [c] start, [i] resume, [g] pause, [l] stop, [k] destroy. */
interface ad {
    fun a(owner: kd)
    fun c(owner: kd)
    fun i(owner: kd)
    fun g(owner: kd)
    fun l(owner: kd)
    fun k(owner: kd)
}

/** The empty default bodies of the observer's callbacks. */
object zc {
    fun a(observer: ad, owner: kd) {}
    fun c(observer: ad, owner: kd) {}
    fun d(observer: ad, owner: kd) {}
    fun e(observer: ad, owner: kd) {}
}

/** The observers of a lifecycle registry; [s] removes one. */
class ObserverList : ArrayList<ad>() {
    fun s(observer: ad) = remove(observer)
}

/** Lifecycle registry: holds the current state [c] and tells its observers [b] of each move. */
class md(private val owner: kd) : ed() {
    val b = ObserverList()
    var c = ed.b.INITIALIZED

    /** Adds [observer] and brings it up to the current state. */
    fun a(observer: ad) {
        b.add(observer)
        var state = ed.b.INITIALIZED
        while (state < c) {
            state = ed.b.values()[state.ordinal + 1]
            dispatch(observer, state, true)
        }
    }

    fun moveTo(state: ed.b) {
        while (c != state) {
            val up = c < state
            c = if (up) ed.b.values()[c.ordinal + 1] else if (c == ed.b.CREATED) ed.b.DESTROYED else ed.b.values()[c.ordinal - 1]
            for (observer in b.toList()) dispatch(observer, c, up)
        }
    }

    private fun dispatch(observer: ad, state: ed.b, up: Boolean) = when (state) {
        ed.b.CREATED -> if (up) observer.a(owner) else observer.l(owner)
        ed.b.STARTED -> if (up) observer.c(owner) else observer.g(owner)
        ed.b.RESUMED -> observer.i(owner)
        ed.b.DESTROYED -> observer.k(owner)
        ed.b.INITIALIZED -> Unit
    }
}

/** An activity that owns lifecycle registry [i] and moves it in its own callbacks. */
open class f0 : Activity(), kd {
    val i = md(this)

    override fun a(): ed = i

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        i.moveTo(ed.b.CREATED)
    }

    override fun onStart() {
        super.onStart()
        i.moveTo(ed.b.STARTED)
    }

    override fun onResume() {
        super.onResume()
        i.moveTo(ed.b.RESUMED)
    }

    override fun onPause() {
        i.moveTo(ed.b.STARTED)
        super.onPause()
    }

    override fun onStop() {
        i.moveTo(ed.b.CREATED)
        super.onStop()
    }

    override fun onDestroy() {
        i.moveTo(ed.b.DESTROYED)
        super.onDestroy()
    }
}

/** Pager adapter: count [j], view-is-object [q], item position [m], instantiate [p], destroy [d], set primary [t]. */
abstract class pj {
    abstract fun j(): Int
    abstract fun q(view: android.view.View, `object`: Any): Boolean
    abstract fun m(item: Any): Int
    abstract fun p(container: ViewGroup, position: Int): Any
    abstract fun d(container: ViewGroup, position: Int, `object`: Any)
    abstract fun t(container: ViewGroup, position: Int, `object`: Any)
}

/** Pager widget: shows the current page of [adapter] full size, and makes it primary on every layout pass. */
class PagerView(context: Context, private val adapter: pj) : ViewGroup(context) {
    private var current = -1
    private var page: Any? = null

    /** Destroys the page it leaves and instantiates the page at [position]. */
    fun show(position: Int) {
        page?.let { adapter.d(this, current, it) }
        current = position
        page = if (position in 0 until adapter.j()) adapter.p(this, position) else null
        requestLayout()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (index in 0 until childCount) getChildAt(index).layout(0, 0, r - l, b - t)
        page?.let { adapter.t(this, current, it) }
    }
}
