package au.com.ds.ma.secure;

import com.github.salomonbrys.kodein.TypeReference;

/**
 * the type argument SecurityServiceClient is the type SecurityServiceClientLookup looks up; change
 * it and the resolved instance changes
 */
public final class SecurityServiceClientTypeToken extends TypeReference<SecurityServiceClient> {
   SecurityServiceClientTypeToken() {
   }
}
