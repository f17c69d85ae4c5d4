/*
 * Hands back the same Kodein, fixed at construction, on every invoke.
 */
package au.com.ds.ma.dialog

import com.github.salomonbrys.kodein.Kodein

class ApiGetter(private val api: Kodein): Function0<Kodein> {

    override fun invoke() = api

}
