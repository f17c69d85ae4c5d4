package au.com.ds.ma.secure;

import au.com.ds.ma.sqlite.RepositoryParams;

/**
 * the type argument RepositoryParams is the type RepositoryParamsResolver looks up; change it and
 * the resolved instance changes
 */
public final class RepositoryParamsTypeToken extends com.b.a.a.g<RepositoryParams> {
   RepositoryParamsTypeToken() {
   }
}
