package au.com.ds.ma.secure

/**
 * Hands out the dependency container used for the Context lookup.
 */
internal class ContextClientProvider(
        private val client: com.b.a.a.d
) : () -> com.b.a.a.d {

    override operator fun invoke(): com.b.a.a.d = client
}
