/*
 * Returns the Kodein given at construction, unchanged, each time invoked.
 */
package au.com.ds.ma.dialog

import com.github.salomonbrys.kodein.Kodein

class ClientGetter(private val client: Kodein): Function0<Kodein> {

    override fun invoke() = client

}
