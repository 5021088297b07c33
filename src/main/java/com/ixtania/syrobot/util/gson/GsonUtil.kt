package com.ixtania.syrobot.util.gson

import com.google.gson.Gson

/**
 * One shared Gson for the HTTP converter and for the JSON kept in preferences and the database.
 */
object GsonUtil {
    val gson = Gson()

    fun toJson(any: Any): String = gson.toJson(any)
}
