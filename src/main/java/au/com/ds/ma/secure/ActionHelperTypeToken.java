package au.com.ds.ma.secure;

import au.com.ds.ma.cloud.AndroidActionHelper;

/**
 * the type argument AndroidActionHelper is the type ActionHelperResolver looks up; change it and
 * the resolved instance changes
 */
public final class ActionHelperTypeToken extends com.b.a.a.g<AndroidActionHelper> {
   ActionHelperTypeToken() {
   }
}
