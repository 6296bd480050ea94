package com.shopify.promises

/**
 * Stand-in for the com.shopify.promises library (not served by any registry), written from the
 * app's calls: a promise runs its task once, on its first subscription, and hands the one result
 * to every subscriber, at once for those that come after it is settled.
 */
class Promise<T, E>(private val task: Subscriber<T, E>.() -> Unit) {

    /** The outcome a promise settles with. */
    sealed class Result<T, E> {
        class Success<T, E>(val value: T) : Result<T, E>()
        class Error<T, E>(val error: E) : Result<T, E>()
    }

    /** Settles a running promise; only its first call counts. */
    interface Subscriber<T, E> {
        fun resolve(value: T)
        fun reject(error: E)
    }

    private var started = false
    private var result: Result<T, E>? = null
    private val waiting = mutableListOf<(Result<T, E>) -> Unit>()

    fun whenComplete(onComplete: (Result<T, E>) -> Unit): Promise<T, E> {
        result?.let { onComplete(it); return this }
        waiting.add(onComplete)
        if (!started) {
            started = true
            task(object : Subscriber<T, E> {
                override fun resolve(value: T) = settle(Result.Success(value))
                override fun reject(error: E) = settle(Result.Error(error))
            })
        }
        return this
    }

    private fun settle(settled: Result<T, E>) {
        if (result != null) return
        result = settled
        val subscribers = waiting.toList()
        waiting.clear()
        subscribers.forEach { it(settled) }
    }

    companion object {
        fun <T, E> ofSuccess(value: T): Promise<T, E> = Promise { resolve(value) }
    }
}
