/*
 * Registers the app's services in one Kodein module, mostly through the Factory and Provider
 * objects, each keyed by its own token class. Singleton bindings run their factory on the first
 * request and then reuse the result, while provider bindings run it on each lookup. MainActivity
 * builds a new container in every onCreate, so each singleton here lasts only as long as that
 * container. Factories that return a new object per call therefore still yield one shared instance
 * per container.
 */
package au.com.ds.app

import android.content.ClipboardManager
import android.content.Context
import au.com.ds.ma.navigation.DisplayFormatter
import au.com.ds.ma.policy.bill.BillingManager
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.github.salomonbrys.kodein.singleton

/**
 * The app's one Kodein module: the bindings of the Factory, Provider and Token files, built by
 * MainActivity with itself and its DisplayFormatter. Services that keep state are singletons.
 */
fun appModule(activity: MainActivity, formatter: DisplayFormatter) = Kodein.Module {
    // Runs with the module builder itself before any typed binding is declared.
    EndpointConfigurer(this)
    // The same activity object answers Activity, Context and MainActivity requests; instance
    // bindings never create a copy.
    typed.bind(ActivityTypeToken()) with instance(activity)
    typed.bind(ContextTypeToken()) with instance(activity)
    typed.bind(MainActivityTypeToken()) with instance(activity)
    // Resources come from ResourcesProvider on each lookup rather than being cached.
    typed.bind(ResourcesTypeToken()) with provider(ResourcesProvider(activity))
    // StatusBarMetricsFactory runs once per container, on the first request.
    typed.bind(DimensionsTypeToken()) with singleton(StatusBarMetricsFactory(activity))
    // The service is fetched from the system on each request; the cast throws ClassCastException
    // if it is not a ClipboardManager.
    typed.bind(ClipboardManagerTypeToken()) with provider { activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager }
    typed.bind(DisplayFormatterTypeToken()) with singleton(DisplayFormatterInstanceProvider(formatter))
    typed.bind(ShareFilesTypeToken()) with provider(ShareFilesProvider(formatter))
    typed.bind(SettingsManagerTypeToken()) with singleton(SettingsManagerFactory)
    typed.bind(StateManagerTypeToken()) with singleton(StateManagerFactory)
    typed.bind(AppEventBusTypeToken()) with singleton(AppEventBusProvider)
    typed.bind(TaskRunnerTypeToken()) with singleton(TaskRunnerProvider)
    typed.bind(ThemeManagerTypeToken()) with singleton(ThemeManagerProvider)
    typed.bind(ThemeDrawablesTypeToken()) with singleton { ThemeDrawables(activity) }
    typed.bind(VersionCheckerTypeToken()) with singleton(VersionCheckerProvider)
    typed.bind(SessionTagTypeToken()) with singleton(SessionTagProvider)
    typed.bind(DeviceIdProviderTypeToken()) with singleton(DeviceIdProviderProvider)
    typed.bind(AppHttpClientTypeToken()) with singleton(AppHttpClientProvider)
    typed.bind(PolicyManagerTypeToken()) with singleton(PolicyManagerFactory)
    typed.bind(SecurityServiceClientTypeToken()) with singleton(SecurityServiceClientFactory)
    typed.bind(ProductCatalogTypeToken()) with singleton(ProductCatalogProvider)
    // This is the only binding keyed by reified type instead of a token class; BillingManager is
    // built with the container's typed view.
    bind<BillingManager>() with singleton { BillingManager(typed) }
    typed.bind(BackPressDispatcherTypeToken()) with singleton(BackPressDispatcherFactory)
    typed.bind(LaunchStoreTypeToken()) with singleton(LaunchStoreProvider)
    typed.bind(SecurityConfigTypeToken()) with singleton(SecurityConfigFactory)
    typed.bind(SecurityControllerTypeToken()) with singleton(SecurityControllerFactory)
    typed.bind(DialogsTypeToken()) with singleton(DialogsFactory)
    typed.bind(PermissionRequesterTypeToken()) with singleton(PermissionRequesterFactory)
    typed.bind(TrialOfferPresenterTypeToken()) with singleton(TrialOfferPresenterFactory)
    typed.bind(NavigationControllerTypeToken()) with singleton(NavigationControllerFactory)
    typed.bind(TierResolverTypeToken()) with singleton(TierResolverFactory)
    typed.bind(IntentShareHandlerTypeToken()) with singleton(IntentShareHandlerProvider)
    typed.bind(NoteExporterTypeToken()) with singleton(NoteExporterProvider)
    typed.bind(NotesDataStoreTypeToken()) with singleton(NotesDataStoreProvider)
    typed.bind(SyncPreferencesTypeToken()) with singleton(SyncPreferencesFactory)
    typed.bind(CloudRepositoryTypeToken()) with singleton(CloudRepositoryFactory)
    typed.bind(CloudSignInTypeToken()) with singleton(CloudSignInFactory)
    typed.bind(SyncManagerTypeToken()) with singleton(SyncManagerProvider)
    typed.bind(CloudSyncTaskTypeToken()) with singleton(CloudSyncTaskFactory)
    typed.bind(StartupControllerTypeToken()) with singleton(StartupControllerFactory)
    // the store's folders, read lazily: they need the database the startup flow opens
    typed.bind(NewNoteTypeToken(), "new") with provider(NewNoteProvider)
    // These Note bindings differ only by tag, so a request for Note must name one of these tags;
    // an untagged Note request matches none of them.
    typed.bind(HomeNoteTypeToken(), "home") with provider(HomeNoteProvider)
    // The tags' providers ask the store for fixed ids, for example home -1, inbox -3 and bin -4,
    // and "new" copies note -1001 on each lookup.
    typed.bind(RootNoteTypeToken(), "root") with provider(RootNoteProvider)
    typed.bind(InboxNoteTypeToken(), "inbox") with provider(InboxNoteProvider)
    typed.bind(BinNoteTypeToken(), "bin") with provider(BinNoteProvider)
    typed.bind(SelectionNoteTypeToken(), "selection") with provider(SelectionNoteProvider)
}

/** The container of the app's module, which ActivityBindings holds. */
fun buildKodein(activity: MainActivity, formatter: DisplayFormatter) = Kodein { import(appModule(activity, formatter)) }
