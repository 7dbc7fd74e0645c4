// Stand-in for the analytics SDK (obfuscated names replaced): keeps its key, providers and posted tasks; no network.
package unnamed

import android.content.Context
import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

object FlurryContextHolder {
    var context: Context? = null
}

class FlurryKeyStore private constructor() {
    var pendingKey: String? = null
    var activeKey: String? = null

    companion object {
        private val instance = FlurryKeyStore()
        fun getInstance() = instance
    }
}

object FlurryLog {
    var enabled = true
    var level = 2
    fun log(priority: Int, tag: String, message: String) = Log.println(priority, tag, message)
}

/** The agent: [post] runs tasks in order on one worker; [ran] lists those that ran. */
class FlurryAgentCore private constructor() {
    private val worker = Executors.newSingleThreadExecutor()
    val ran = CopyOnWriteArrayList<Runnable>()

    fun post(task: Runnable) = worker.execute(task)

    /** A task that keeps what it was given and, once run, stands in [ran]. */
    abstract class Task(private val agent: FlurryAgentCore) : Runnable {
        override fun run() {
            agent.ran.add(this)
        }
    }

    class RegisterTask(agent: FlurryAgentCore, val context: Context, val modules: List<Any>) : Task(agent)
    class SessionTimeoutTask(agent: FlurryAgentCore, val timeoutMs: Long, val listener: Any?) : Task(agent)
    class OptionsTask(agent: FlurryAgentCore, val first: Boolean, val second: Boolean) : Task(agent)
    class ContextTask(agent: FlurryAgentCore, val mode: Int, val context: Context) : Task(agent)
    class OptionTask(agent: FlurryAgentCore, val enabled: Boolean) : Task(agent)

    companion object {
        val initialized = AtomicBoolean(false)
        private val instance = FlurryAgentCore()
        fun getInstance() = instance
    }
}

/** A provider of one kind of data; keeps its subscribers. */
class FlurryProvider {
    val subscribers = CopyOnWriteArrayList<Any>()
    var enabled = false
    fun subscribe(observer: Any) = subscribers.add(observer)
}

class FlurryProviderHub {
    val appState = FlurryProvider()
    val session = FlurryProvider()
    val device = FlurryProvider()
    val network = FlurryProvider()
    val locale = FlurryProvider()
    val lifecycle = FlurryProvider()
    val timezone = FlurryProvider()
    val reporting = FlurryProvider()
    val identity = FlurryProvider()
    val install = FlurryProvider()
    val crash = FlurryProvider()
    val consent = FlurryProvider()
    val privacy = FlurryProvider()
    val location = FlurryProvider()
    val notification = FlurryProvider()

    companion object {
        internal var instance: FlurryProviderHub? = null
        fun getInstance() = instance!!
    }
}

object FlurryStartup {
    /** Creates the provider hub once. */
    @Synchronized
    fun prepare() {
        if (FlurryProviderHub.instance == null) FlurryProviderHub.instance = FlurryProviderHub()
    }
}
