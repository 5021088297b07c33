/*
 * Callback that receives MotorPoint results grouped as a list of lists.
 */
package com.miveria.libdraw

interface OnResult {
    fun onResult(list: ArrayList<ArrayList<MotorPoint>>)
}
