package au.com.ds.ma.secure

import com.github.salomonbrys.kodein.Kodein

/**
 * Hands out the dependency container used for SecurityService's DisplayFormatter lookup.
 */
internal class ServiceDisplayFormatterKodeinHolder(
        private val client: Kodein
) : () -> Kodein {

    override operator fun invoke(): Kodein = client
}
