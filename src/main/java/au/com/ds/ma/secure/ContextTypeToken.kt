package au.com.ds.ma.secure

import android.content.Context

/**
 * Carries the Context type for the container lookup.
 */
internal class ContextTypeToken : com.b.a.a.g<Context>()
