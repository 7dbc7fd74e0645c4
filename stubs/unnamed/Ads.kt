// Stand-in for the ads SDK (obfuscated names replaced): its initialization state and listeners; no network, no ads.
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper

fun interface OnInitListener {
    fun onInitializationComplete(status: InitStatus)
}

open class InitStatus(private val description: String) {
    override fun toString() = description
}

/** The status given when initialization is unavailable for this session. */
class FallbackStatus(core: AdsSdkCore) : InitStatus("unavailable, service ${core.getVersionString()}")

class AdapterFactory

class ObjectWrapper(val wrapped: Any)

object MainThread {
    val handler = Handler(Looper.getMainLooper())
}

object AdsFlags {
    const val initFlag = "init_available"
    fun initialize(context: Context) {
        AdsRegistry.instance.flags.values.putIfAbsent(initFlag, true)
    }
}

class AdsFlagStore {
    val values = HashMap<String, Boolean>()
    fun get(flag: String) = values[flag] ?: false
}

class AdsRegistry {
    val flags = AdsFlagStore()

    companion object {
        val instance = AdsRegistry()
    }
}

/** The client of the ads service: [attach] runs the wrapped start-up runnable on the main thread. */
class AdsClient {
    var initCallback: AdsSdkCore.InitCallback? = null
    var factory: AdapterFactory? = null
    var started = false
    var version = "21.0.0"

    fun setCallback(callback: AdsSdkCore.InitCallback) {
        initCallback = callback
    }
    fun setAdapterFactory(factory: AdapterFactory) {
        this.factory = factory
    }
    fun initialize() {
        started = true
    }
    fun attach(view: Any?, wrapper: ObjectWrapper) = MainThread.handler.post(wrapper.wrapped as Runnable)
}

/** Runs once the client is up: the service completes initialization while the init flag says it can. */
class AdsStartupRunnable(private val core: AdsSdkCore, context: Context) : Runnable {
    override fun run() {
        if (AdsRegistry.instance.flags.get(AdsFlags.initFlag)) core.client.initCallback?.onInitialized()
    }
}

class NotifyListenerRunnable(private val core: AdsSdkCore, private val listener: OnInitListener) : Runnable {
    override fun run() = listener.onInitializationComplete(core.status!!)
}

class AdsSdkCore private constructor() {
    val lock = Any()
    var initializing = false
    var initialized = false
    val listeners = ArrayList<OnInitListener>()
    lateinit var client: AdsClient
    var status: InitStatus? = null

    fun ensureClient(context: Context) {
        if (!::client.isInitialized) client = AdsClient()
    }
    fun getVersionString() = client.version
    fun getInitializationStatus() = status

    /** Marks the SDK initialized and tells the queued listeners. */
    inner class InitCallback {
        fun onInitialized() = synchronized(lock) {
            initializing = false
            initialized = true
            val ready = InitStatus("ready")
            status = ready
            listeners.forEach { it.onInitializationComplete(ready) }
            listeners.clear()
        }
    }

    companion object {
        private val instance = AdsSdkCore()
        fun getInstance() = instance
    }
}
