/*
 * Shake settings for each direction, loaded from cached JSON or built as defaults when the cached
 * string is empty.
 */
package com.ixtania.syrobot.bean

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

data class BalanceSetting(var direction: Int, var settings: ArrayList<ShakeSetting>) {

    companion object {

        /**
         * 从json读取数据
         * @param jsonData : 获取的Json数据
         * @return 整体数据
         */
        fun getSettingList(jsonData: String): ArrayList<BalanceSetting> {
            // Only a zero-length string takes this branch. The defaults are four entries for
            // directions 0–3, each holding six ShakeSetting values labelled A to F with the flags
            // false and true.
            if (jsonData.isEmpty()) {
                // 获取缓存数据为空，则生成默认数据
                val list: ArrayList<BalanceSetting> = ArrayList()
                for (i in 0..3) { // 4个方向
                    val set: ArrayList<ShakeSetting> = ArrayList()
                    val arr = arrayOf("A", "B", "C", "D", "E", "F")
                    for (j in 0..5) { // 6个角度
                        set.add(ShakeSetting(arr[j], false, true))
                    }
                    list.add(BalanceSetting(i, set))
                }
                return list
            }
            val gson = Gson()
            // A TypeToken keeps the generic element type, so Gson builds BalanceSetting objects
            // instead of untyped maps.
            val palletType: Type = object : TypeToken<ArrayList<BalanceSetting>>() {}.type
            lateinit var list: ArrayList<BalanceSetting>
            list = gson.fromJson(jsonData, palletType)
            return list
        }
    }
}
