package unnamed

import android.util.Log

/** Logs the status that the ads SDK gives when its initialization completes. */
class AdsInitListener private constructor() : OnInitListener {
    override fun onInitializationComplete(status: InitStatus) {
        Log.i("Ads", "initialization complete: $status")
    }

    companion object {
        val INSTANCE = AdsInitListener()
    }
}
