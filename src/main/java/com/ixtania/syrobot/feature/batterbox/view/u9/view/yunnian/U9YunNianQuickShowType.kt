/*
 * Fixed set of quick show types, where none means no action.
 */
package com.ixtania.syrobot.feature.batterbox.view.u9.view.yunnian

enum class U9YunNianQuickShowType {
    none,
    up,
    down,
    dance1,
    dance2,
    head,
    shake,
    left,
    right
}
