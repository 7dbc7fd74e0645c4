// Stand-in for the support library's lifecycle registry, activity and view pager; the lifecycle types come from
// androidx.lifecycle:lifecycle-common.
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** Lifecycle registry: holds the current state and tells its [observers] of each move. */
class LifecycleRegistry(private val owner: LifecycleOwner) : Lifecycle() {
    val observers = ArrayList<LifecycleObserver>()
    override var currentState = State.INITIALIZED

    /** Adds [observer] and brings it up to the current state. */
    override fun addObserver(observer: LifecycleObserver) {
        observers.add(observer)
        var state = State.INITIALIZED
        while (state < currentState) {
            state = State.values()[state.ordinal + 1]
            dispatch(observer, state, true)
        }
    }

    override fun removeObserver(observer: LifecycleObserver) {
        observers.remove(observer)
    }

    fun moveTo(state: State) {
        while (currentState != state) {
            val up = currentState < state
            currentState = if (up) State.values()[currentState.ordinal + 1] else if (currentState == State.CREATED) State.DESTROYED else State.values()[currentState.ordinal - 1]
            for (observer in observers.toList()) dispatch(observer, currentState, up)
        }
    }

    private fun dispatch(observer: LifecycleObserver, state: State, up: Boolean) = with(observer as DefaultLifecycleObserver) {
        when (state) {
            State.CREATED -> if (up) onCreate(owner) else onStop(owner)
            State.STARTED -> if (up) onStart(owner) else onPause(owner)
            State.RESUMED -> onResume(owner)
            State.DESTROYED -> onDestroy(owner)
            State.INITIALIZED -> Unit
        }
    }
}

/** An activity that owns [lifecycleRegistry] and moves it in its own callbacks. */
open class ComponentActivity : Activity(), LifecycleOwner {
    val lifecycleRegistry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle get() = lifecycleRegistry

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleRegistry.moveTo(Lifecycle.State.CREATED)
    }

    override fun onStart() {
        super.onStart()
        lifecycleRegistry.moveTo(Lifecycle.State.STARTED)
    }

    override fun onResume() {
        super.onResume()
        lifecycleRegistry.moveTo(Lifecycle.State.RESUMED)
    }

    override fun onPause() {
        lifecycleRegistry.moveTo(Lifecycle.State.STARTED)
        super.onPause()
    }

    override fun onStop() {
        lifecycleRegistry.moveTo(Lifecycle.State.CREATED)
        super.onStop()
    }

    override fun onDestroy() {
        lifecycleRegistry.moveTo(Lifecycle.State.DESTROYED)
        super.onDestroy()
    }
}

/** Pager adapter: the pages' count and views, made, dropped and made current by the pager widget. */
abstract class PagerAdapter {
    abstract fun getCount(): Int
    abstract fun isViewFromObject(view: android.view.View, `object`: Any): Boolean
    abstract fun getItemPosition(item: Any): Int
    abstract fun instantiateItem(container: ViewGroup, position: Int): Any
    abstract fun destroyItem(container: ViewGroup, position: Int, `object`: Any)
    abstract fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any)
}

/** Pager widget: shows the current page of [adapter] full size, and makes it primary on every layout pass. */
class PagerView(context: Context, private val adapter: PagerAdapter) : ViewGroup(context) {
    private var current = -1
    private var page: Any? = null

    /** Destroys the page it leaves and instantiates the page at [position]. */
    fun show(position: Int) {
        page?.let { adapter.destroyItem(this, current, it) }
        current = position
        page = if (position in 0 until adapter.getCount()) adapter.instantiateItem(this, position) else null
        requestLayout()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (index in 0 until childCount) getChildAt(index).layout(0, 0, r - l, b - t)
        page?.let { adapter.setPrimaryItem(this, current, it) }
    }
}
