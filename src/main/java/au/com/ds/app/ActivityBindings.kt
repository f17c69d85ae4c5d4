package au.com.ds.app

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.TKodein

/**
 * Holds the app's Kodein container, which MainActivity builds from the module of bindings; every
 * part of the app reads the graph through it.
 */
object ActivityBindings {
    @JvmStatic
    lateinit var client: Kodein

    @JvmStatic
    fun getKodein(): Kodein = client

    @JvmStatic
    fun instance(): ActivityBindings = this

    /** The container's typed (Java) view, which the service constructors take. */
    fun registeredClient(): TKodein = client.typed
}
