/*
 * Decodes a 6-byte slice into red, green, blue, brightness and a big-endian 16-bit time, and lets
 * callers change those values later. Any other size leaves all fields at zero.
 */
package com.ixtania.syrobot.feature.lighthub.data

class LightHubLightItemCommand(val data: ByteArray) {

    var red = 0
    var green = 0
    var blue = 0
    var brightness = 0
    var timeHigh = 0
    var timeLow = 0

    var time = 0

    init {
        if(data.size == 6){
            red = byteToInt(data[0])
            green = byteToInt(data[1])
            blue = byteToInt(data[2])
            brightness = byteToInt(data[3])
            timeHigh = byteToInt(data[4])
            timeLow = byteToInt(data[5])
            // Combines the same two bytes, so timeHigh 1 and timeLow 44 give 300.
            time = byte2ToInt(data.copyOfRange(4, 4+2))
        }
    }
    override fun toString(): String {
        return "red:$red,green:$green,blue:$blue,brightness:$brightness,timeHigh:$timeHigh,timeLow:$timeLow,time:$time"
    }


    /**
     * Keeps time, timeHigh and timeLow in step; the two halves hold only the low 16 bits of
     * newTime.
     */
    fun updateTime(newTime : Int){
        this.time = newTime
        this.timeHigh = (newTime shr 8 ) and 0xFF
        this.timeLow = newTime and 0xFF
    }

    fun updateColor(colorIntArray :IntArray){
        red = colorIntArray[0]
        green = colorIntArray[1]
        blue = colorIntArray[2]
    }

    fun updateBrightness(newBrightness : Int){
        brightness = newBrightness
    }

    /**
     * Any non-zero colour channel makes the item valid, whatever its brightness or time.
     */
    fun isCommandValid() : Boolean{
        return red != 0 || green != 0 || blue != 0
    }
}
