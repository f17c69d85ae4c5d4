package au.com.ds.ma.secure

import au.com.ds.ma.utils.CommonUtils

/**
 * Carries the CommonUtils type for the container lookup.
 */
internal class UtilsTypeToken : com.b.a.a.g<CommonUtils>()
