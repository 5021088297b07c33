/*
 * Holds shake settings for each of seven control directions, read from cached JSON or built as
 * defaults when the cached string is empty.
 */
package com.ixtania.syrobot.bean

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/** 控制 */
data class ControlSetting(var direction: Int, var settings: ArrayList<ShakeSetting>) {

    /**
     * These are named values for the direction field. In the default list, each value also equals
     * the entry's position.
     */
    companion object {
        // 方向  0-向前 1-向后 2-向左 3-向右 4-扭头 5-音乐节拍 6-原地旋转
        const val DIRECTION_TURN = 4
        const val DIRECTION_MUSIC = 5
        const val DIRECTION_ROTATE = 6

        /**
         * 从json读取数据
         * @param jsonData : 获取的Json数据
         * @return 整体数据
         */
        fun getSettingList(jsonData: String): ArrayList<ControlSetting> {
            // The defaults are directions 0–6, each with six ShakeSetting entries A to F set to
            // false and true. Whitespace-only text is not empty, so it still goes to Gson.
            if (jsonData.isEmpty()) {
                // 获取缓存数据为空，则生成默认数据
                val list: ArrayList<ControlSetting> = ArrayList()
                for (i in 0..6) { // 7个方向
                    val set: ArrayList<ShakeSetting> = ArrayList()
                    val arr = arrayOf("A", "B", "C", "D", "E", "F")
                    for (j in 0..5) { // 6个角度
                        set.add(ShakeSetting(arr[j], false, true))
                    }
                    list.add(ControlSetting(i, set))
                }
                return list
            }
            val gson = Gson()
            // The TypeToken keeps the element type for Gson.
            val palletType: Type = object : TypeToken<ArrayList<ControlSetting>>() {}.type
            lateinit var list: ArrayList<ControlSetting>
            list = gson.fromJson(jsonData, palletType)
            return list
        }
    }
}
