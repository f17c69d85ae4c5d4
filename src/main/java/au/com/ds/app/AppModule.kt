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
    EndpointConfigurer(this)
    typed.bind(ActivityToken()) with instance(activity)
    typed.bind(ContextTypeToken()) with instance(activity)
    typed.bind(MainActivityTypeToken()) with instance(activity)
    typed.bind(ResourcesTypeToken()) with provider(ResourcesProvider(activity))
    typed.bind(DimensionsTypeToken()) with singleton(StatusBarMetricsFactory(activity))
    typed.bind(ClipboardManagerToken()) with provider { activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager }
    typed.bind(ClientOptionsToken()) with singleton(DisplayFormatterInstanceProvider(formatter))
    typed.bind(SessionToken()) with provider(ShareFilesProvider(formatter))
    typed.bind(SettingsManagerTypeToken()) with singleton(SettingsManagerFactory)
    typed.bind(StateManagerTypeToken()) with singleton(StateManagerFactory)
    typed.bind(ConfigToken()) with singleton(AppEventBusProvider)
    typed.bind(ScannerConfigToken()) with singleton(TaskRunnerProvider)
    typed.bind(ProviderConfigToken()) with singleton(ThemeManagerProvider)
    typed.bind(ThemeDrawablesTypeToken()) with singleton { ThemeDrawables(activity) }
    typed.bind(VersionCheckerTypeToken()) with singleton(VersionCheckerProvider)
    typed.bind(DomainTypeToken()) with singleton(SessionTagProvider)
    typed.bind(RepositoryToken()) with singleton(DeviceIdProviderProvider)
    typed.bind(DomainModelToken()) with singleton(AppHttpClientProvider)
    typed.bind(PolicyManagerTypeToken()) with singleton(AccountRepoFactory)
    typed.bind(SecureTypeToken()) with singleton(SecureStoreFactory)
    typed.bind(ClientStateToken()) with singleton(ProductCatalogProvider)
    bind<BillingManager>() with singleton { BillingManager(typed) }
    typed.bind(ClientOptionsListToken()) with singleton(ClientOptionsFactory)
    typed.bind(RequestDataToken()) with singleton(LaunchStoreProvider)
    typed.bind(SecurityConfigTypeToken()) with singleton(SecurityConfigFactory)
    typed.bind(SecurityControllerTypeToken()) with singleton(SecureKeyFactory)
    typed.bind(CastTypeToken()) with singleton(DeviceInfoFactory)
    typed.bind(PermissionRequesterTypeToken()) with singleton(HelperFactory)
    typed.bind(TrialOfferPresenterTypeToken()) with singleton(HandlerFactory)
    typed.bind(NavigationControllerTypeToken()) with singleton(RequestDataFactory)
    typed.bind(TierResolverTypeToken()) with singleton(SessionFactory)
    typed.bind(ResponseToken()) with singleton(IntentShareHandlerProvider)
    typed.bind(ModelToken()) with singleton(NoteExporterProvider)
    typed.bind(FileCacheToken()) with singleton(NotesDataStoreProvider)
    typed.bind(ApiClientToken()) with singleton(ApiClientFactory)
    typed.bind(CloudRepositoryTypeToken()) with singleton(FileCacheFactory)
    typed.bind(CloudSignInTypeToken()) with singleton(CacheFactory)
    typed.bind(AccountToken()) with singleton(SyncManagerProvider)
    typed.bind(CloudSyncTaskTypeToken()) with singleton(ProviderFactory)
    typed.bind(StartupControllerTypeToken()) with singleton(ServiceFactory)
    // the store's folders, read lazily: they need the database the startup flow opens
    typed.bind(OakleafTokenA(), "new") with provider(NoteProvider)
    typed.bind(OakleafTokenB(), "home") with provider(NoteMinus1Provider)
    typed.bind(OakleafTokenC(), "root") with provider(NoteMinus2Provider)
    typed.bind(OakleafTokenD(), "inbox") with provider(NoteMinus3Provider)
    typed.bind(OakleafTokenE(), "bin") with provider(NoteMinus4Provider)
    typed.bind(OakleafTokenF(), "selection") with provider(NoteMinus1000Provider)
}

/** The container of the app's module, which ActivityBindings holds. */
fun buildKodein(activity: MainActivity, formatter: DisplayFormatter) = Kodein { import(appModule(activity, formatter)) }
