/*
 * Kodein provider that returns, on every call, the one DisplayFormatter it was constructed with.
 * It creates nothing and ignores the scope.
 */
package au.com.ds.app

import au.com.ds.ma.navigation.DisplayFormatter
import com.github.salomonbrys.kodein.Kodein

internal class DisplayFormatterInstanceProvider(private val formatter: DisplayFormatter) : (Kodein) -> DisplayFormatter {
    override fun invoke(scope: Kodein): DisplayFormatter {
        return formatter
    }
}
