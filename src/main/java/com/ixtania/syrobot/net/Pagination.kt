/*
 * One page of results: the overall total count and this page's rows.
 */
package com.ixtania.syrobot.net

data class Pagination<T>(
    val total: Int,
    val rows: MutableList<T>
)
