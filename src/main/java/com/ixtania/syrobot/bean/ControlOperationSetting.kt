/*
 * Serializable holder of two integer choices, both defaulting to zero.
 */
package com.ixtania.syrobot.bean

import java.io.Serializable

class ControlOperationSetting : Serializable {
    /** 操作方式类型  */
    var mode: Int = 0

    /** 扭头模式  */
    var patten: Int = 0
}
