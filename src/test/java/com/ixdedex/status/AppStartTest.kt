/*
 * Checks what XApplication.onCreate sets up when Robolectric starts the app: the main process
 * state and DI root scope, the remote config settings and merged defaults, analytics start-up, ads
 * initialization and its fallback, and the statics and activity tracker. Each test reads the state
 * left by the start Robolectric already ran. tearDown calls resetProcess, so the singletons that
 * outlive a test look like a fresh process to the next one. restart clears only the Koin guard, so
 * the other once-only guards, such as analytics' initialized flag and the ads SDK's state, keep
 * their values across it.
 */
package com.ixdedex.status

import android.app.Application
import android.content.Context
import java.lang.reflect.Modifier
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import unnamed.AdsFlags
import unnamed.AdsInitListener
import unnamed.AdsRegistry
import unnamed.AdsSdkCore
import unnamed.FallbackStatus
import unnamed.FlurryAgentCore
import unnamed.FlurryKeyStore
import unnamed.FlurryObservers
import unnamed.FlurryProvider
import unnamed.FlurryProviderHub
import unnamed.GlobalKoinContext
import unnamed.MainProcessRegistry
import unnamed.PreferenceStore
import unnamed.RemoteConfigManager
import unnamed.ScopeDefinition

/** The app's start, as Robolectric runs it from the manifest. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * Robolectric creates this application from the manifest and runs its onCreate before each
     * test.
     */
    private val app = RuntimeEnvironment.getApplication() as XApplication

    @After
    fun tearDown() = resetProcess()

    /**
     * True when any log line captured in this test has exactly this message, whatever its tag.
     */
    private fun logged(message: String) = ShadowLog.getLogs().any { it.msg == message }

    /** Starts the app again in this process, as far as the DI guard lets it. */
    private fun restart() {
        // Without clearing this, onCreate throws the "already started" error that the first test
        // expects.
        GlobalKoinContext.context = null
        app.onCreate()
    }

    @Test
    fun `main process state and DI root scope are set up, and a second start is refused`() {
        val state = MainProcessRegistry.current
        assertNotNull(state)
        // The root scope must hold exactly two definitions, typed Context then Application, in
        // that order, and the Koin logger must report loading 2.
        val registry = GlobalKoinContext.context!!.koin!!.core.scopeRegistry
        val root = registry.definitions.getValue(ScopeDefinition.ROOT_QUALIFIER.value)
        assertEquals(listOf(Context::class.java, Application::class.java), root.definitions.map { it.type })
        assertSame(root, registry.rootScope!!.definition)
        assertTrue(ShadowLog.getLogsForTag("[Koin]").any { it.msg.startsWith("loaded 2 definitions - ") })

        // A second onCreate with the context still set must throw and leave
        // MainProcessRegistry.current as the same object.
        val error = assertThrows(IllegalStateException::class.java) { app.onCreate() }
        assertEquals("A KoinContext is already started", error.message)
        assertSame(state, MainProcessRegistry.current)
    }

    @Test
    fun `remote config gets its settings, string defaults with Extra winning, and a fetch`() {
        val config = RemoteConfigManager.remoteConfig!!
        // The defaults are written on the config's executor, so the test queues a marker there and
        // waits for it before reading them.
        drain(config.executor)
        assertEquals(3600L, config.settings!!.minimumFetchIntervalSeconds)
        // Every default is stored as a string. interstitial_interval is 3600 in Main and 1800 in
        // Extra, and "1800" is expected, so Extra's map is applied over Main's.
        val defaults = config.defaultsCache.container!!.configs
        assertEquals("1800", defaults.get("interstitial_interval"))
        assertEquals("true", defaults.get("ads_enabled"))
        assertEquals("Saved with Status", defaults.get("share_text"))
        // At least one fetch means the fetch runnable ran.
        assertTrue(config.fetches > 0)
    }

    @Test
    fun `analytics starts once with its key, observers and tasks`() {
        val agent = FlurryAgentCore.getInstance()
        // The agent runs its tasks on one worker thread, so draining it lets the start-up tasks
        // finish before the checks.
        drain(agent::post)
        assertTrue(logged("Initializing Flurry SDK"))
        assertEquals("YOUR_FLURRY_API_KEY", FlurryKeyStore.getInstance().activeKey)
        val hub = FlurryProviderHub.getInstance()
        // Each of the 15 instance fields of FlurryObservers must be subscribed to the provider
        // found through the hub getter of the same name; for example, appState is looked up
        // through getAppState.
        val observers = FlurryObservers::class.java.fields.filter { !Modifier.isStatic(it.modifiers) }
        assertEquals(15, observers.size)
        for (observer in observers) {
            val provider = FlurryProviderHub::class.java.getMethod("get" + observer.name.replaceFirstChar(Char::uppercase))
            assertTrue((provider.invoke(hub) as FlurryProvider).subscribers.contains(observer.get(FlurryObservers.instance)))
        }
        assertTrue(hub.lifecycle.enabled)
        val tasks = listOf(
            FlurryAgentCore.RegisterTask::class, FlurryAgentCore.SessionTimeoutTask::class, FlurryAgentCore.OptionsTask::class,
            FlurryAgentCore.ContextTask::class, FlurryAgentCore.OptionTask::class
        )
        // The start must post these five tasks, and they must be the last to run, in this order.
        assertEquals(tasks, agent.ran.takeLast(5).map { it::class })

        // A second start with the agent already initialized must only log the refusal, so no
        // further task runs.
        val ran = agent.ran.size
        restart()
        drain(agent::post)
        assertTrue(logged("Invalid call to Init. Flurry is already initialized"))
        assertEquals(ran, agent.ran.size)
    }

    @Test
    fun `an active analytics key is kept`() {
        // With initialized cleared, the agent starts again, but a key that is already active must
        // not be replaced.
        FlurryAgentCore.initialized.set(false)
        FlurryKeyStore.getInstance().activeKey = "active"
        restart()
        assertEquals("active", FlurryKeyStore.getInstance().activeKey)
    }

    @Test
    fun `ads initialize once, queue callers meanwhile, and tell the listener`() {
        val ads = AdsSdkCore.getInstance()
        // The start-up runnable waits on the main looper, which has not been idled yet, so the SDK
        // is still initializing.
        assertTrue(ads.initializing)
        restart()
        // A second start during initialization only queues its listener, so the shared listener
        // appears twice.
        assertEquals(listOf(AdsInitListener.INSTANCE, AdsInitListener.INSTANCE), ads.listeners)
        idleMain()
        assertTrue(ads.initialized)
        assertFalse(ads.initializing)
        // Idling runs the callback, which tells both queued listeners (two log lines) and clears
        // the queue.
        assertEquals(2, ShadowLog.getLogs().count { it.msg == "initialization complete: ready" })
        restart()
        // Once the SDK is initialized, a third start queues nothing.
        assertTrue(ads.listeners.isEmpty())
    }

    @Test
    fun `ads fall back when init is off and the service version does not end in 0`() {
        // Resetting first makes the onCreate below behave as a first start.
        resetProcess()
        val ads = AdsSdkCore.getInstance()
        // With the flag false, the start-up runnable never calls the callback, so the listener is
        // expected to get a FallbackStatus carrying the version, 20.6.1 here.
        AdsRegistry.instance.flags.values[AdsFlags.initFlag] = false
        ads.client.version = "20.6.1"
        try {
            app.onCreate()
            idleMain()
        } finally {
            AdsRegistry.instance.flags.values[AdsFlags.initFlag] = true
            ads.client.version = "21.0.0"
        }
        assertTrue(ads.status is FallbackStatus)
        assertTrue(logged("initialization complete: unavailable, service 20.6.1"))
    }

    @Test
    fun `statics are set and the tracker follows the activity in front`() {
        assertSame(app, XApplication.instance)
        assertSame(app, XApplication.baseApplication)
        assertSame(app.applicationContext, PreferenceStore.context)
        // setup resumes each activity, so the tracker holds the second one.
        val first = Robolectric.buildActivity(StatusActivity::class.java).setup()
        val second = Robolectric.buildActivity(StatusActivity::class.java).setup()
        assertSame(second.get(), app.activity)
        // Destroying the first activity leaves the tracker alone because only the activity it
        // holds is cleared; destroying the second then sets it to null.
        first.pause().stop().destroy()
        assertSame(second.get(), app.activity)
        second.pause().stop().destroy()
        assertNull(app.activity)
    }
}
