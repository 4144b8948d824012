// Stand-in for the Expo modules runtime, the host that loads this module: only what the module and host call.
package expo.modules.kotlin.modules

import android.app.Activity
import android.content.Context

class AppContext(val currentActivity: Activity?, val reactContext: Context?)

abstract class Module {
    var appContext = AppContext(null, null)

    abstract fun definition(): ModuleDefinition
}

@Suppress("UNCHECKED_CAST")
class ModuleDefinition(block: ModuleDefinition.() -> Unit) {
    var name = ""
    val functions = mutableMapOf<String, (Array<out Any?>) -> Any?>()
    var onUserLeavesActivity: () -> Unit = {}
    var onDestroy: () -> Unit = {}

    init { block() }

    fun Name(name: String) { this.name = name }

    fun <R> Function(name: String, body: () -> R) { functions[name] = { body() } }

    fun <A, B, C, R> Function(name: String, body: (A, B, C) -> R) {
        // The arguments are cast unchecked here, unlike Expo, which converts each argument to the
        // declared parameter type.
        functions[name] = { body(it[0] as A, it[1] as B, it[2] as C) }
    }

    fun OnUserLeavesActivity(body: () -> Unit) { onUserLeavesActivity = body }

    fun OnDestroy(body: () -> Unit) { onDestroy = body }

    fun call(function: String, vararg args: Any?) = functions.getValue(function)(args)
}
