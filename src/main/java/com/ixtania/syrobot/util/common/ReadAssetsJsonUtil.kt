package com.ixtania.syrobot.util.common

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.ixtania.syrobot.bean.AreaBean
import com.ixtania.syrobot.util.gson.GsonUtil

object ReadAssetsJsonUtil {

    /**
     * The bundled area list: asset "area.json", a bare JSON array of AreaBean with no envelope.
     */
    fun parseNoHeaderJArray(context: Context): MutableList<AreaBean> =
        context.assets.open("area.json").reader().use {
            GsonUtil.gson.fromJson(it, object : TypeToken<MutableList<AreaBean>>() {}.type)
        }
}
