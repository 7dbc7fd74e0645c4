// Stand-in for the remote config service and its task library (obfuscated names replaced): defaults are kept
// on the config's executor; no server here, so a fetch brings nothing new and activation keeps the defaults.
package unnamed

import android.content.Context
import android.util.Log
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class Task<T>(val future: CompletableFuture<T>) {
    fun <R> onSuccessTask(continuation: SuccessContinuation<T, R>) =
        Task(future.thenCompose { continuation.then(it).future })
}

fun interface SuccessContinuation<T, R> {
    fun then(result: T): Task<R>
}

object GmsUtils {
    fun <T> call(executor: Executor, callable: Callable<T>) = Task(CompletableFuture.supplyAsync({ callable.call() }, executor))
    fun <T> forResult(result: T) = Task(CompletableFuture.completedFuture(result))
    fun logInfo(message: String) = Log.i("Ads", message)
}

object ConfigExecutors {
    val holder = Holder()

    class Holder {
        val pool = Pool()
    }

    class Pool {
        val executor: Executor = Executors.newSingleThreadExecutor()
    }
}

class FirebaseCore private constructor(context: Context) {
    val components = Components()

    /**
     * This does nothing here, whereas FirebaseApp's checkNotDeleted throws once the app has been
     * deleted.
     */
    fun checkNotDeleted() = Unit

    class Components {
        private val registered = mapOf<Class<*>, Any>(RemoteConfigComponent::class.java to RemoteConfigComponent())
        fun <T> get(type: Class<T>): T = type.cast(registered[type])
    }

    companion object {
        private var app: FirebaseCore? = null

        @Synchronized
        fun initializeApp(context: Context) = app ?: FirebaseCore(context).also { app = it }

        fun getInstance() = app ?: error("Default FirebaseApp is not initialized")
    }
}

/** One remote config a namespace. */
class RemoteConfigComponent {
    private val configs = HashMap<String, RemoteConfig>()

    @Synchronized
    fun get(namespace: String) = configs.getOrPut(namespace) { RemoteConfig(namespace) }
}

class RemoteConfig(namespace: String) {
    val executor = ConfigExecutors.holder.pool.executor
    val defaultsCache = ConfigCache(executor)
    var settings: ConfigSettings? = null
    var fetches = 0

    /** Fetches (nothing new without a server) and activates; true only when new values were activated. */
    fun fetchAndActivate(): Boolean {
        // Firebase's fetchAndActivate returns a Task that completes after a network fetch; this
        // stub returns false at once and only counts the call.
        fetches++
        return false
    }
}

class ConfigCache(private val executor: Executor) {
    @Volatile var container: ConfigContainer? = null
    fun put(container: ConfigContainer) = GmsUtils.call(executor) { container.also { this.container = it } }
}

class ConfigSettings(val minimumFetchIntervalSeconds: Long) {
    class Builder {
        private var minimumFetchInterval = 43200L
        fun setMinimumFetchInterval(seconds: Long) = apply { minimumFetchInterval = seconds }
        fun build() = ConfigSettings(minimumFetchInterval)
    }
}

class ApplySettingsTask(private val config: RemoteConfig, private val settings: ConfigSettings) : Callable<Unit> {
    override fun call() {
        config.settings = settings
    }
}

class ConfigContainer(val configs: JSONObject, fetchTime: Date, abtExperiments: JSONArray, personalization: JSONObject) {
    companion object {
        val DEFAULTS_FETCH_TIME = Date(0L)
    }
}

class DefaultsSavedContinuation private constructor() : SuccessContinuation<ConfigContainer, Unit?> {
    override fun then(result: ConfigContainer) = GmsUtils.forResult<Unit?>(null)

    companion object {
        val INSTANCE = DefaultsSavedContinuation()
    }
}
