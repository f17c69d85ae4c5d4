package au.com.ds.ma.dialog

import com.b.a.a.d

/**
 * Every call yields the same api instance given at construction time.
 */
class ApiGetter(private val api: d): Function0<d> {

    override fun invoke() = api

}
