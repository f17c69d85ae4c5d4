/*
 * Supplies CommonHttpClient with app settings: service URLs from CoreParams, the session tag from
 * SessionTag and the cache directory from the Context. The GET, POST, download and upload
 * overrides post RestartEvent(true) on the AppEventBus whenever an OakleafException escapes, then
 * rethrow it so callers still see the failure. isOnline answers from the active network info.
 */
package au.com.ds.ma.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import au.com.ds.app.CoreParams;
import au.com.ds.ma.events.AppEventBus;
import au.com.ds.ma.events.RestartEvent;
import au.com.ds.oakleaf.OakleafException;
import au.com.ds.oakleaf.rest.CommonHttpClient;
import au.com.ds.oakleaf.rest.HttpClient;

import net.minidev.json.JSONNavi;

import com.github.salomonbrys.kodein.TKodein;

import java.util.Map;

public class AppHttpClient extends CommonHttpClient {
    private AppEventBus eventBus;
    private SessionTag sessionTag;
    private CoreParams serviceUrls;
    private Context context;
    private ConnectivityManager connectivityManager;

    public AppHttpClient(TKodein injector) {
        super.init();
        this.context = injector.instance(Context.class);
        this.connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.sessionTag = injector.instance(SessionTag.class);
        this.eventBus = injector.instance(AppEventBus.class);
        this.serviceUrls = injector.instance(CoreParams.class);
    }

    @Override
    protected String cloudBaseUrl() {
        // A trailing '/' is appended to the cloud and filex URLs, while the policy URL is returned
        // unchanged.
        return serviceUrls.getCloudUrl() + '/';
    }

    @Override
    protected String policyUrl() {
        return serviceUrls.getPolicyUrl();
    }

    @Override
    protected String filexUrl() {
        return serviceUrls.getFilexUrl() + '/';
    }

    @Override
    protected String memabilityTag() {
        // Returns null while the tag is unset, because isSet treats both null and "" as unset.
        return sessionTag.isSet() ? sessionTag.getValue() : null;
    }

    @Override
    protected String cacheDir() {
        return context.getCacheDir().toString();
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, and this method then
     * reports false.
     */
    public boolean isOnline() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Only OakleafException triggers the restart event; other exceptions pass through without
     * posting anything.
     */
    @Override
    protected JSONNavi doGet(String route, String authToken) {
        try {
            return super.doGet(route, authToken);
        } catch (OakleafException e) {
            eventBus.post(new RestartEvent(true));
            throw e;
        }
    }

    @Override
    protected JSONNavi doPost(String route, JSONNavi input, String authToken) {
        try {
            return super.doPost(route, input, authToken);
        } catch (OakleafException e) {
            eventBus.post(new RestartEvent(true));
            throw e;
        }
    }

    @Override
    public void cloudDownloadFile(String fileToken, HttpClient.TransferListener listener) {
        try {
            super.cloudDownloadFile(fileToken, listener);
        } catch (OakleafException e) {
            eventBus.post(new RestartEvent(true));
            throw e;
        }
    }

    @Override
    public boolean cloudUploadToBucket(String bucketName, String filePath, Map<String, String> params) {
        try {
            return super.cloudUploadToBucket(bucketName, filePath, params);
        } catch (OakleafException e) {
            eventBus.post(new RestartEvent(true));
            throw e;
        }
    }
}
