package au.com.ds.ma.secure;

import au.com.ds.ma.utils.CommonUtils;

/**
 * the type argument CommonUtils is the type SecurityServiceResolver looks up; change it and the
 * resolved instance changes
 */
public final class SecurityServiceTypeToken extends com.b.a.a.g<CommonUtils> {
   SecurityServiceTypeToken() {
   }
}
