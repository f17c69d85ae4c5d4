package au.com.ds.app

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.github.salomonbrys.kodein.singleton

/**
 * The app's one Kodein module: the bindings of the Factory, Provider and Token files, built by
 * MainActivity with itself and its DisplayFormatter. Services that keep state are singletons.
 */
fun appModule(activity: MainActivity) = Kodein.Module {
    EndpointConfigurer(this)
    typed.bind(ActivityToken()) with instance(activity)
    typed.bind(ContextTypeToken()) with instance(activity)
    typed.bind(MainActivityTypeToken()) with instance(activity)
    typed.bind(ResourcesTypeToken()) with provider(ResourcesProvider(activity))
    typed.bind(DimensionsTypeToken()) with singleton(StatusBarMetricsFactory(activity))
    typed.bind(ClipboardManagerToken()) with provider { activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager }
}

/** The container of the app's module, which ActivityBindings holds. */
fun buildKodein(activity: MainActivity) = Kodein { import(appModule(activity)) }
