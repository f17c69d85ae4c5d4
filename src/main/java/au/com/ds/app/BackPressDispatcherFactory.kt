/*
 * Builds a new BackPressDispatcher on each invoke call, ignoring the Kodein container passed in.
 */
package au.com.ds.app

import au.com.ds.ma.navigation.BackPressDispatcher
import com.github.salomonbrys.kodein.Kodein

internal object BackPressDispatcherFactory: Function1<Kodein, BackPressDispatcher> {
    override fun invoke(p1: Kodein): BackPressDispatcher {
        return BackPressDispatcher()
    }
}
