/*
 * Every invoke yields the one Kodein instance passed to the constructor.
 */
package au.com.ds.ma.dialog

import com.github.salomonbrys.kodein.Kodein

class ConfigGetter(private val config: Kodein): Function0<Kodein> {

    override fun invoke() = config

}
