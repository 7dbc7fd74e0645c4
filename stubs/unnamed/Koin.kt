// Stand-in for the dependency injection library (obfuscated names replaced): modules of definitions, a root scope.
package unnamed

import android.app.Application
import android.content.Context
import android.util.Log

enum class LogLevel { DEBUG, INFO, ERROR, NONE }

class KoinLogger(private val level: LogLevel) {
    fun isAt(level: LogLevel) = this.level <= level
    fun info(message: String) = Log.i("[Koin]", message)
    fun debug(message: String) = Log.d("[Koin]", message)
}

/** How to make one instance of [type]; eager ones are made when the context starts. */
class Definition(val type: Class<*>, val createdAtStart: Boolean, val create: () -> Any)

class Module(private val createdAtStart: Boolean, override: Boolean) {
    val definitions = ArrayList<Definition>()
    fun single(type: Class<*>, create: () -> Any) = definitions.add(Definition(type, createdAtStart, create))
}

class Qualifier(val value: String)

/** The definitions of one scope; the root one is named by [ROOT_QUALIFIER]. */
class ScopeDefinition(qualifier: Qualifier, isRoot: Boolean) {
    val definitions = ArrayList<Definition>()

    companion object {
        val ROOT_QUALIFIER = Qualifier("-Root-")
    }
}

/** Instances made from a scope's definitions, one for each. */
class Scope(val definition: ScopeDefinition) {
    val instances = HashMap<Definition, Any>()
    fun get(definition: Definition) = instances.getOrPut(definition, definition.create)
}

class ScopeRegistry {
    val definitions = HashMap<String, ScopeDefinition>()
    var rootScope: Scope? = null
    fun createRootScope() {
        rootScope = Scope(definitions.getValue(ScopeDefinition.ROOT_QUALIFIER.value))
    }
}

class KoinCore {
    val scopeRegistry = ScopeRegistry()
    val logger = KoinLogger(LogLevel.INFO)

    /** Adds the modules' definitions to the root scope's. */
    fun loadModules(modules: List<Module>) {
        val root = scopeRegistry.definitions.getValue(ScopeDefinition.ROOT_QUALIFIER.value)
        modules.forEach { root.definitions.addAll(it.definitions) }
    }

    fun createEagerInstances() {
        val scope = scopeRegistry.rootScope ?: return
        scope.definition.definitions.filter { it.createdAtStart }.forEach { scope.get(it) }
    }
}

class KoinApp {
    val core = KoinCore()
}

class DefaultKoinContext {
    var koin: KoinApp? = null
    fun register(koin: KoinApp) {
        this.koin = koin
    }
}

object GlobalKoinContext {
    var context: DefaultKoinContext? = null
}

object KoinDsl {
    fun module(createdAtStart: Boolean, override: Boolean, declaration: (Module) -> Unit) =
        Module(createdAtStart, override).also(declaration)

    /** Runs [code] and gives how long it took, in ms. */
    fun measureDuration(code: () -> Unit): Double {
        val start = System.nanoTime()
        code()
        return (System.nanoTime() - start) / 1_000_000.0
    }
}

/** Declares the application as the Android [Context]. */
class AndroidContextDeclaration(private val app: Application) : (Module) -> Unit {
    override fun invoke(module: Module) {
        module.single(Context::class.java) { app }
    }
}

/** Declares the application as the [Application]. */
class ApplicationDeclaration(private val app: Application) : (Module) -> Unit {
    override fun invoke(module: Module) {
        module.single(Application::class.java) { app }
    }
}
