package au.com.ds.app

import au.com.ds.ma.navigation.BackPressDispatcher
import com.b.a.a.d

/**
 * Ignores its argument and returns a new BackPressDispatcher on every call.
 */
internal object ClientOptionsFactory: Function1<d, BackPressDispatcher> {
    override fun invoke(p1: d): BackPressDispatcher {
        return BackPressDispatcher()
    }
}
