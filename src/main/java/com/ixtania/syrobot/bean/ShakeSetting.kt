/*
 * Holds one named setting with two flags and rebuilds a list of them from saved JSON, using six
 * defaults when the text is empty.
 */
package com.ixtania.syrobot.bean

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

data class ShakeSetting(var name: String,var isStart: Boolean, var isJust: Boolean){

    companion object
    {
        fun getShakeSettingList(jsonData: String): ArrayList<ShakeSetting>
        {
            lateinit var list: ArrayList<ShakeSetting>
            if (jsonData.isEmpty())
            {
                // Default settings A-F when nothing has been saved yet
                val shakeLeftSide = ArrayList<ShakeSetting>()
                arrayOf("A", "B", "C", "D", "E", "F").forEach()
                {
                    // Every default starts with isStart false and isJust true.
                    shakeLeftSide.add(ShakeSetting(it, false, true))
                }
                return shakeLeftSide
            }
            else
            {
                // The anonymous TypeToken keeps the element type, so Gson builds ShakeSetting
                // objects rather than generic maps.
                list = Gson().fromJson(jsonData,object : TypeToken<ArrayList<ShakeSetting>>() {}.type)
            }
            return list
        }
    }

}
