package unnamed

/** The app's remote config, set in onCreate, and how often it may be fetched. */
object RemoteConfigManager {
    var remoteConfig: RemoteConfig? = null
    const val minimumFetchInterval = 3600L
}

/** A set of remote config defaults. */
open class RemoteConfigWrapper(private val defaults: Map<String, Any>) {
    fun defaults() = defaults
}

/** The app's main config defaults. */
object MainRemoteConfigWrapper {
    val remoteConfigWrapper = RemoteConfigWrapper(
        mapOf("interstitial_interval" to 3600L, "ads_enabled" to true, "share_text" to "Saved with Status")
    )
}

/** Defaults added on top of the main ones; a key they share takes this value. */
object ExtraRemoteConfigWrapper {
    val remoteConfigWrapper = RemoteConfigWrapper(mapOf("interstitial_interval" to 1800L, "rate_prompt_enabled" to false))
}

/** Fetches and activates the remote config. */
class RemoteConfigRunnable private constructor() : Runnable {
    override fun run() {
        RemoteConfigManager.remoteConfig?.fetchAndActivate()
    }

    companion object {
        val INSTANCE = RemoteConfigRunnable()
    }
}
