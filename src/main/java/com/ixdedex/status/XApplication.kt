/*
 * Sets up the application process when it starts. onCreate first stores this instance in static
 * fields and records whether the process is the package's main process. It then starts the
 * dependency-injection container, applies the Firebase Remote Config settings and defaults, starts
 * the Flurry agent and starts the mobile ads SDK, in that order. Each service is guarded by a
 * global singleton or flag, so a repeated start is either skipped or rejected. A second container
 * start in the same process throws, as does a missing Remote Config instance. Registering activity
 * lifecycle tracking is posted to the main looper so it runs after onCreate returns.
 */
package com.ixdedex.status

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import android.os.Process
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.ActivityTracker
import unnamed.AdapterFactory
import unnamed.AdsFlags
import unnamed.AdsInitListener
import unnamed.AdsPreloader
import unnamed.AdsRegistry
import unnamed.AdsSdkCore
import unnamed.AdsStartupRunnable
import unnamed.AndroidContextDeclaration
import unnamed.AppModules
import unnamed.ApplicationDeclaration
import unnamed.ApplySettingsTask
import unnamed.BaseApplication
import unnamed.ConfigContainer
import unnamed.ConfigExecutors
import unnamed.ConfigSettings
import unnamed.DefaultKoinContext
import unnamed.DefaultsSavedContinuation
import unnamed.ExtraRemoteConfigWrapper
import unnamed.FallbackStatus
import unnamed.FirebaseCore
import unnamed.FlurryAgentCore
import unnamed.FlurryContextHolder
import unnamed.FlurryKeyStore
import unnamed.FlurryLog
import unnamed.FlurryObservers
import unnamed.FlurryProviderHub
import unnamed.FlurryStartup
import unnamed.GlobalKoinContext
import unnamed.GmsUtils
import unnamed.KoinApp
import unnamed.KoinDsl
import unnamed.LogLevel
import unnamed.MainProcessRegistry
import unnamed.MainProcessState
import unnamed.MainRemoteConfigWrapper
import unnamed.MainThread
import unnamed.NotifyListenerRunnable
import unnamed.ObjectWrapper
import unnamed.PreferenceStore
import unnamed.RemoteConfigComponent
import unnamed.RemoteConfigManager
import unnamed.RemoteConfigRunnable
import unnamed.RemoteConfigWrapper
import unnamed.ScopeDefinition

class XApplication : BaseApplication() {

    var activity: Activity? = null

    /**
     * Both fields refer to the same object and are assigned at the start of onCreate. Reading
     * either before that throws UninitializedPropertyAccessException.
     */
    companion object {
        @SuppressLint("StaticFieldLeak") //上下文在整个应用程序的整个进程期间都是存在的
        lateinit var instance: XApplication
        lateinit var baseApplication: BaseApplication
    }

    override fun onCreate() {
        super.onCreate()


        // These are assigned before any SDK starts, so code reached later in onCreate can already
        // read the companion fields.
        baseApplication = this
        instance = this


        //尝试获取进程信息
        val pid = Process.myPid()
        // A missing service and a null process list both end up as an empty list, which leaves
        // isApp false.
        val am = this.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        var runningAppProcesses: List<ActivityManager.RunningAppProcessInfo>? = am?.runningAppProcesses

        if (runningAppProcesses == null)
            runningAppProcesses = emptyList()
        var isApp = false
        for (info in runningAppProcesses) {
            // Only the entry for this pid matters. The process counts as main only when its name
            // equals the package name exactly, so a process named with a suffix after the package
            // name yields false.
            if (info.pid == pid) {
                val processName = this.applicationInfo.packageName
                isApp = processName == info.processName
                break
            }
        }
        // 仅在主进程中创建
        if (isApp) {
            // Only this state object depends on the main-process check; everything below runs in
            // every process that creates this application. An existing state object is kept.
            if (MainProcessRegistry.current == null)
                MainProcessRegistry.current = MainProcessState()
        }
        val koinContext = DefaultKoinContext()

        // start Koin context
        synchronized(GlobalKoinContext) {
            // The check and the assignment happen under the holder's lock, so two starts cannot
            // both install a context. A second start in the same process throws
            // IllegalStateException through error.
            if (GlobalKoinContext.context != null) {
                error("A KoinContext is already started")
            }
            GlobalKoinContext.context = koinContext
        }
        val koin = KoinApp()
        val rootQualifier = ScopeDefinition.ROOT_QUALIFIER
        val rootScope = ScopeDefinition(rootQualifier, true)
        // The root scope definition is put into the registry before any module is loaded or the
        // root scope is created.
        koin.core.scopeRegistry.definitions[rootQualifier.value] = rootScope
        // This reads back the context installed above. The elvis branch throws only if the global
        // holder was cleared in between.
        val context = GlobalKoinContext.context
            ?: error("No Koin Context configured. Please use startKoin or koinApplication DSL. ")
        context.register(koin)

        // declare used Android context
        if (koin.core.logger.isAt(LogLevel.INFO)) {
            koin.core.logger.info("[init] declare Android Context")
        }
        // The Android context and application declarations are loaded ahead of the app modules,
        // each in a module of its own.
        koin.core.loadModules(listOf(KoinDsl.module(false, false, AndroidContextDeclaration(this))))
        koin.core.loadModules(listOf(KoinDsl.module(false, false, ApplicationDeclaration(this))))

        // load modules
        val modules = listOf(
            AppModules.appModule,
            AppModules.networkModule,
            AppModules.databaseModule,
            AppModules.repositoryModule,
            AppModules.managerModule,
            AppModules.viewModelModule
        )
        // Both branches load the same six modules; the INFO branch only adds timing and a count.
        // The count sums definitions over every scope definition, e.g. a root scope with 20 and
        // one other scope with 4 logs 24.
        if (koin.core.logger.isAt(LogLevel.INFO)) {
            val duration = KoinDsl.measureDuration { koin.core.loadModules(modules) }
            val count = koin.core.scopeRegistry.definitions.values.map { it.definitions.size }.sum()
            koin.core.logger.info("loaded $count definitions - $duration ms")
        } else {
            koin.core.loadModules(modules)
        }
        if (koin.core.logger.isAt(LogLevel.INFO)) {
            // The root scope is created only after all modules are loaded, and eager instances
            // only after that, so they are built against the full set of definitions.
            val duration = KoinDsl.measureDuration { koin.core.scopeRegistry.createRootScope() }
            koin.core.logger.info("create context - $duration ms")
        } else {
            koin.core.scopeRegistry.createRootScope()
        }
        if (koin.core.logger.isAt(LogLevel.DEBUG)) {
            val duration = KoinDsl.measureDuration { koin.core.createEagerInstances() }
            koin.core.logger.debug("instances started in $duration ms")
        } else {
            koin.core.createEagerInstances()
        }

        // Initialization comes before getInstance below, which reads this same app.
        FirebaseCore.initializeApp(applicationContext)

        // handling for config
        val wrappers = ArrayList<RemoteConfigWrapper>()
        wrappers.add(MainRemoteConfigWrapper.remoteConfigWrapper)
        wrappers.add(ExtraRemoteConfigWrapper.remoteConfigWrapper)
        val firebaseApp = FirebaseCore.getInstance()
        firebaseApp.checkNotDeleted()
        // The Remote Config instance is taken from the app's component container under the
        // "firebase" namespace and stored globally. Every later config step reads it from
        // RemoteConfigManager.
        RemoteConfigManager.remoteConfig =
            firebaseApp.components.get(RemoteConfigComponent::class.java).get("firebase")
        val settingsBuilder = ConfigSettings.Builder()
        settingsBuilder.setMinimumFetchInterval(RemoteConfigManager.minimumFetchInterval)
        val settings = settingsBuilder.build()
        val remoteConfig = RemoteConfigManager.remoteConfig
        if (remoteConfig != null) {
            // Settings are applied as a task on the config's own executor, so they take effect
            // asynchronously. A null instance skips this step silently.
            GmsUtils.call(remoteConfig.executor, ApplySettingsTask(remoteConfig, settings))
        }
        run {
            // defaults
            val defaultsConfig = RemoteConfigManager.remoteConfig
            if (defaultsConfig != null) {
                val defaults = HashMap<String, Any>()
                // The defaults of both wrappers merge into one map, and for a key present in both
                // the later wrapper wins. For example, main giving "a"->1 and extra giving "a"->2
                // leaves "a" as 2.
                for (wrapper in wrappers) {
                    defaults.putAll(wrapper.defaults())
                }
                // 字节数组按字符串保存，其余取 toString()
                val stringDefaults = HashMap<String, String>()
                for ((key, value) in defaults) {
                    // Byte arrays are decoded with the platform default charset, because toString
                    // would give only an identity string like "[B@…". Other values such as true or
                    // 3600L become "true" and "3600".
                    if (value is ByteArray) {
                        stringDefaults[key] = String(value)
                        continue
                    }
                    stringDefaults[key] = value.toString()
                }
                val container: ConfigContainer
                try {
                    val fetchTime = ConfigContainer.DEFAULTS_FETCH_TIME
                    val abtExperiments = JSONArray()
                    val personalization = JSONObject()
                    val configs = JSONObject(stringDefaults)
                    // The container holds every default as a string, with the fixed defaults fetch
                    // time, no experiments and no personalization.
                    container = ConfigContainer(configs, fetchTime, abtExperiments, personalization)
                } catch (e: JSONException) {
                    Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", e)
                    GmsUtils.forResult(null)
                    // On failure the defaults are not saved, but onCreate continues, because
                    // return@run leaves only this block.
                    return@run
                }
                // Saving into the defaults cache is asynchronous, and the continuation runs only
                // on success.
                defaultsConfig.defaultsCache.put(container).onSuccessTask(DefaultsSavedContinuation.INSTANCE)
            }
        }
        // The steps above skip quietly when no instance exists, but here a null instance stops
        // onCreate with an exception.
        if (RemoteConfigManager.remoteConfig == null) {
            error("Please call init first.")
        }
        // This runnable is queued on the shared config pool after the settings and defaults tasks
        // have been submitted.
        ConfigExecutors.holder.pool.executor.execute(RemoteConfigRunnable.INSTANCE)

        // Flurry初始化
        val flurryModules = ArrayList<Any>()
        if (TextUtils.isEmpty("YOUR_FLURRY_API_KEY")) {
            throw IllegalArgumentException("API key not specified")
        }
        // Context and pending key are stored before the already-initialized check, so they are
        // overwritten even when initialization is skipped.
        FlurryContextHolder.context = applicationContext
        FlurryKeyStore.getInstance().pendingKey = "YOUR_FLURRY_API_KEY"
        val flurryAgent = FlurryAgentCore.getInstance()
        // The flag is set only after every startup task below has been posted. A later onCreate in
        // the same process therefore logs and skips the whole block.
        if (FlurryAgentCore.initialized.get()) {
            FlurryLog.log(2, "FlurryAgentImpl", "Invalid call to Init. Flurry is already initialized")
        } else {
            FlurryLog.log(2, "FlurryAgentImpl", "Initializing Flurry SDK")
            if (FlurryAgentCore.initialized.get()) {
                FlurryLog.log(2, "FlurryAgentImpl", "Invalid call to register. Flurry is already initialized")
            }
            FlurryStartup.prepare()
            // Registration is posted with an empty module list, and the tasks further down are
            // posted to the same agent after it.
            flurryAgent.post(FlurryAgentCore.RegisterTask(flurryAgent, this, flurryModules))
            // The observer set is created lazily under the class lock and reused if it already
            // exists.
            val observers = synchronized(FlurryObservers::class.java) {
                if (FlurryObservers.instance == null) {
                    FlurryObservers.instance = FlurryObservers()
                }
                FlurryObservers.instance
            }
            val hub = FlurryProviderHub.getInstance()
            // Each hub channel gets its matching observer; when the hub is absent, no
            // subscriptions happen.
            if (hub != null) {
                hub.appState.subscribe(observers.appState)
                hub.session.subscribe(observers.session)
                hub.device.subscribe(observers.device)
                hub.network.subscribe(observers.network)
                hub.locale.subscribe(observers.locale)
                hub.lifecycle.subscribe(observers.lifecycle)
                hub.timezone.subscribe(observers.timezone)
                hub.reporting.subscribe(observers.reporting)
                hub.identity.subscribe(observers.identity)
                hub.install.subscribe(observers.install)
                hub.crash.subscribe(observers.crash)
                hub.consent.subscribe(observers.consent)
                hub.privacy.subscribe(observers.privacy)
                hub.location.subscribe(observers.location)
                hub.notification.subscribe(observers.notification)
            }
            val keyStore = FlurryKeyStore.getInstance()
            // The pending key becomes active only when no active key is set, so an existing active
            // key is kept.
            if (TextUtils.isEmpty(keyStore.activeKey)) {
                keyStore.activeKey = keyStore.pendingKey
            }
            FlurryProviderHub.getInstance().lifecycle.enabled = true
            FlurryLog.enabled = false
            FlurryLog.level = 5
            // The remaining settings are posted as separate agent tasks in this order, after
            // registration.
            flurryAgent.post(FlurryAgentCore.SessionTimeoutTask(flurryAgent, 10000L, null))
            flurryAgent.post(FlurryAgentCore.OptionsTask(flurryAgent, true, false))
            flurryAgent.post(FlurryAgentCore.ContextTask(flurryAgent, 0, this))
            flurryAgent.post(FlurryAgentCore.OptionTask(flurryAgent, false))
            FlurryAgentCore.initialized.set(true)
        }

        // 初始化广告SDK
        val adsListener = AdsInitListener.INSTANCE
        val adsCore = AdsSdkCore.getInstance()
        // All three states are decided under the core's lock. While initializing, the listener is
        // only queued; once initialized, the status is read and the listener is not added;
        // otherwise this call starts initialization.
        synchronized(adsCore.lock) {
            if (adsCore.initializing) {
                AdsSdkCore.getInstance().listeners.add(adsListener)
            } else if (adsCore.initialized) {
                adsCore.getInitializationStatus()
            } else {
                adsCore.initializing = true
                // The listener is added before the try, so it stays registered even when
                // initialization fails with RemoteException.
                AdsSdkCore.getInstance().listeners.add(adsListener)
                try {
                    if (AdsPreloader.instance == null) {
                        AdsPreloader.instance = AdsPreloader()
                    }
                    AdsPreloader.instance.init(this, null)
                    // The client must exist before the callback, adapter factory and initialize
                    // calls that follow.
                    adsCore.ensureClient(this)
                    adsCore.client.setCallback(adsCore.InitCallback())
                    adsCore.client.setAdapterFactory(AdapterFactory())
                    adsCore.client.initialize()
                    val startupRunnable = AdsStartupRunnable(adsCore, this)
                    adsCore.client.attach(null, ObjectWrapper(startupRunnable))
                    AdsFlags.initialize(this)
                    val initFlag = AdsFlags.initFlag
                    // If the registry has no set flag for initFlag and the version string does not
                    // end in "0", the core switches to a fallback status. The listener is then
                    // notified through a runnable posted to the main thread.
                    if (!AdsRegistry.instance.flags.get(initFlag) && !adsCore.getVersionString().endsWith("0")) {
                        GmsUtils.logInfo("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.")
                        adsCore.status = FallbackStatus(adsCore)
                        MainThread.handler.post(NotifyListenerRunnable(adsCore, adsListener))
                    }
                } catch (e: RemoteException) {
                    // The failure is logged and the flag cleared, so a later call starts initialization again.
                    Log.w("Ads", "Ads SDK initialization failed.", e)
                    adsCore.initializing = false
                }
            }
        }

        PreferenceStore.context = applicationContext
        // Handler() binds to the looper of the calling thread. Because onCreate runs on the main
        // thread, delayInit runs there after onCreate returns and earlier queued messages are
        // handled.
        val handler = Handler()
        handler.post(::delayInit)

    }

    /**
     * This runs once, from the message posted at the end of onCreate. The tracker receives this
     * application and is sent only the lifecycle events that happen after registration.
     */
    private fun delayInit() {
        // 注册生命周期 回调
        registerActivityLifecycleCallbacks(ActivityTracker(this))
    }

}
