package au.com.ds.ma.network;

import com.google.common.base.Strings;
import com.google.common.hash.Hashing;

import java.nio.charset.Charset;

/**
 * Session tag of the form "<16 chars>:<userId>:<0|1>", e.g. "…:42:1" for a prime user 42.
 */
public class SessionTag {
    private String value;

    public SessionTag() {
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Null and "" both count as unset.
     */
    public boolean isSet() {
        return !Strings.isNullOrEmpty(this.value);
    }

    public void generate(String authToken, String userId, boolean userPrime) {
        // Requires the string form of the hash to have at least 16 characters, or
        // substring throws.
        this.value = Hashing.md5().hashString(authToken, Charset.defaultCharset()).toString().substring(0, 16).toLowerCase() + ':' + userId + ':' + (userPrime ? 1 : 0);
    }
}
