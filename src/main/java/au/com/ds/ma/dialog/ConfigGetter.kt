package au.com.ds.ma.dialog

import com.b.a.a.d

/**
 * Returns the config passed in on every call, with no copy made.
 */
class ConfigGetter(private val config: d): Function0<d> {

    override fun invoke() = config

}
