/*
 * Holds an optional UpdateBean and a connectSuccess flag, which default to null and false.
 */
package com.ixtania.syrobot.feature.batterbox.data

import com.ixtania.syrobot.bean.UpdateBean

data class OtaConnectResultBean(val bean: UpdateBean? = null, val connectSuccess: Boolean = false)
