/*
 * Supplies the Kodein held since construction whenever it is invoked.
 */
package au.com.ds.ma.dialog

import com.github.salomonbrys.kodein.Kodein

class SessionGetter(private val session: Kodein): Function0<Kodein> {

    override fun invoke() = session

}
