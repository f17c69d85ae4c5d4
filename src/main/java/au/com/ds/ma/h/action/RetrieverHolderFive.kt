/*
 * Holds one Kodein instance and hands back that same instance on every call.
 */
package au.com.ds.ma.h.action

import com.github.salomonbrys.kodein.Kodein


class RetrieverHolderFive(retriever: Kodein) : () -> Kodein {

    val retriever: Kodein

    init {
        this.retriever = retriever
    }

    override fun invoke() : Kodein {
        return this.retriever
    }
}
