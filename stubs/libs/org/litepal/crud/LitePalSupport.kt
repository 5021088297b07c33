// Stand-in for the LitePal library: only the members this app calls, written from its callers.
package org.litepal.crud

import org.litepal.LitePal

open class LitePalSupport {
    /** Row id of this object, 0 until it is saved or when it was not read from the database. */
    internal var baseObjId = 0L

    fun save(): Boolean = LitePal.save(this)
}
