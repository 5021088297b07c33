// Stand-in for the LitePal library: only the members this app calls, written from its callers.
package org.litepal.extension

import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

inline fun <reified T> LitePal.findAll(vararg ids: Long): MutableList<T> = findAll(T::class.java, *ids)

fun <T : LitePalSupport> Collection<T>.saveAll() = LitePal.saveAll(this)
