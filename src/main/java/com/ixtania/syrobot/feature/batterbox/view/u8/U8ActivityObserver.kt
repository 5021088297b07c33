package com.ixtania.syrobot.feature.batterbox.view.u8

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Wraps a function as a LiveData Observer; adapters wrapping the same function are equal.
private class U8ActivityObserver(private val function: (Any) -> Unit) : Observer<Any>,
    FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(t: Any) {
        function(t)
    }

    /**
     * Equality follows the wrapped function, so a new wrapper around an already registered
     * function compares equal to it.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return functionDelegate == other.functionDelegate
        }
        return false
    }

    /**
     * Kept consistent with equals by hashing the same function.
     */
    override fun hashCode(): Int = functionDelegate.hashCode()
}
