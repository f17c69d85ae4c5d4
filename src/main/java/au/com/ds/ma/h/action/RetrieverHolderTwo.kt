package au.com.ds.ma.h.action

import com.b.a.a.d

/**
 * Every call returns the same instance given at construction.
 */
class RetrieverHolderTwo(retriever: d) : () -> d {

    val retriever: d

    init {
        this.retriever = retriever
    }

    override fun invoke() : d {
        return this.retriever
    }
}
