package au.com.ds.app

import com.b.a.a.g

/**
 * MainActivity is recorded as the superclass type argument for reflection.
 */
class MainActivityTypeToken internal constructor() : g<MainActivity>()
