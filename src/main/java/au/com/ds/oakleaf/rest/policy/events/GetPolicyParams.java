/*
 * Holds the device, account and locale details of the first policy request and writes them, with
 * the request time from GenericParams, into one JSON object through toJson().
 */
package au.com.ds.oakleaf.rest.policy.events;

import au.com.ds.oakleaf.rest.events.GenericParams;

import net.minidev.json.JSONNavi;

import java.util.Set;

/**
 * First policy request: who the device and its accounts are.
 */
public class GetPolicyParams extends GenericParams {
    private final String deviceId;
    private final String deviceModel;
    private final Set<String> accountEmails;
    private final String appVersion;
    private final String osVersion;
    private final String language;
    private final String country;

    public GetPolicyParams(String deviceId, String deviceModel, Set<String> accountEmails,
                           String appVersion, String osVersion, String language, String country) {
        this.deviceId = deviceId;
        this.deviceModel = deviceModel;
        this.accountEmails = accountEmails;
        this.appVersion = appVersion;
        this.osVersion = osVersion;
        this.language = language;
        this.country = country;
    }

    public JSONNavi toJson() {
        // time is written as milliseconds since the epoch, not as a date string.
        JSONNavi json = JSONNavi.newInstanceObject()
                .set("time", getTime().getTime())
                .set("deviceId", deviceId)
                .set("deviceModel", deviceModel)
                .set("appVersion", appVersion)
                .set("osVersion", osVersion)
                .set("language", language)
                .set("country", country);
        // The array is created even for a null set, so the JSON always has accountEmails, as []
        // when there are none.
        json.at("accountEmails").array();
        if (accountEmails != null) {
            json.add(accountEmails.toArray());
        }
        // root() moves the cursor back from the array to the top object that holds every field.
        return json.root();
    }
}
