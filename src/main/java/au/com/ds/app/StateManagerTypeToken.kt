package au.com.ds.app

import com.b.a.a.g

/**
 * StateManager survives erasure as this subclass's generic superclass argument.
 */
class StateManagerTypeToken internal constructor() : g<StateManager>()
