/*
 * Builds a PolicyDetails from the JSON node the navigator currently points at, the reverse of
 * PolicyDetails.toJson. The three string fields are read with toString, and the "options" array
 * becomes Option entries appended to the new object's list.
 */
package au.com.ds.oakleaf.rest.policy;

import kotlin.jvm.internal.Intrinsics;

import net.minidev.json.JSONNavi;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class PolicyDetailsKt {
    /**
     * Reads keys relative to the navigator's current position, so callers first move it to the
     * policy object.
     */
    public static final PolicyDetails fromJson(JSONNavi<Object> json) {
        Intrinsics.checkParameterIsNotNull(json, "json");
        String signature = json.get("signature").toString();
        String deviceId = json.get("deviceId").toString();
        String token = json.get("token").toString();
        PolicyDetails newPolicy = new PolicyDetails(deviceId, token, signature, new ArrayList<Option>());

        Object options = json.get("options");
        // A missing or non-list "options" leaves the options list empty, and any item that is not
        // a map is skipped.
        if (options instanceof List) {
            for (Object item : (List) options) {
                if (item instanceof Map) {
                    Map map = (Map) item;

                    Object rawExpires = map.get("expires");
                    long expiresMillis;
                    Date expires;
                    PolicyOptionType optionType;
                    // Only a Long expiry is used. A value of any other type is treated as absent.
                    if (!(rawExpires instanceof Long)) {
                        rawExpires = null;
                    }

                    Long expiresValue = (Long) rawExpires;
                    if (expiresValue != null) {
                        expiresMillis = expiresValue.longValue();
                    } else {
                        expiresMillis = 0L;
                    }

                    expires = null;
                    // A 0 or absent expiry becomes null. For example, 1500000000000 gives a Date,
                    // while 0 gives no expiry.
                    if (expiresMillis != 0L) {
                        expires = new Date(expiresMillis);
                    }

                    // The id must name a PolicyOptionType constant. Otherwise valueOf throws
                    // IllegalArgumentException and no policy is returned; a missing id becomes
                    // "null", which also throws.
                    optionType = PolicyOptionType.valueOf(String.valueOf(map.get("id")));

                    newPolicy.getOptions().add(
                            new Option(optionType, expires));
                }
            }
        }

        return newPolicy;
    }
}
