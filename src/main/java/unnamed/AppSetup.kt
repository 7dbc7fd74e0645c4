package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.ixdedex.status.XApplication

/** The app's base [Application]. */
open class BaseApplication : Application()

/** State that only the main process has. */
class MainProcessState

/** Holds the main process's [MainProcessState], created once. */
object MainProcessRegistry {
    var current: MainProcessState? = null
}

/** The context for the app's preferences. */
object PreferenceStore {
    lateinit var context: Context
}

/** The app's dependency modules; no class of the app is declared in them yet. */
object AppModules {
    val appModule = KoinDsl.module(false, false) {}
    val networkModule = KoinDsl.module(false, false) {}
    val databaseModule = KoinDsl.module(false, false) {}
    val repositoryModule = KoinDsl.module(false, false) {}
    val managerModule = KoinDsl.module(false, false) {}
    val viewModelModule = KoinDsl.module(false, false) {}
}

/** Keeps [XApplication.activity] at the activity in front, and clears it when that one is destroyed. */
class ActivityTracker(private val app: XApplication) : Application.ActivityLifecycleCallbacks {
    override fun onActivityResumed(activity: Activity) {
        app.activity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (app.activity === activity) app.activity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
