package au.com.ds.app

import au.com.ds.ma.navigation.DisplayFormatter
import com.b.a.a.d

/**
 * Every call returns the same formatter instance passed at construction.
 */
internal class DisplayFormatterInstanceProvider(private val formatter: DisplayFormatter) : (d) -> DisplayFormatter {
    override fun invoke(scope: d): DisplayFormatter {
        return formatter
    }
}
