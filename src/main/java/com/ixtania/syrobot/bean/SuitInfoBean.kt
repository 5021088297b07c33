/*
 * Pairs one SuitInfo record with a selection flag that starts unchosen.
 */
package com.ixtania.syrobot.bean

import com.ixtania.syrobot.db.SuitInfo

data class SuitInfoBean(var isChosen: Boolean = false, var suitInfo: SuitInfo)
