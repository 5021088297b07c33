/*
 * Names the quick-show choices: none, movements and two dances.
 */
package com.ixtania.syrobot.feature.batterbox.view.u8.view.rc

enum class U8YunNianQuickShowType {
    none, up, down, dance1, dance2, head, shake, left, right
}
