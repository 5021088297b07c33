/*
 * Stacks a speed readout and a speed-level control in one full-size box. The caller supplies all
 * state and both click callbacks, and they pass straight through unchanged.
 */
package com.ixtania.syrobot.feature.smart.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun SmartControlContentRcG(
    speedNum: Int,
    flag: Boolean,
    speedLevel: Int,
    onSpeedLowClick: (Boolean) -> Unit,
    onSpeedHighClick: (Boolean) -> Unit
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        SmartSpeedNum(
            Modifier
                .align(Alignment.TopCenter)
                .padding(top = 80.dp),
            speedNum,
            flag
        )

        // Drawn after the readout, so this full-size layer sits on top of it in the box.
        SmartSpeedLevel(
            Modifier.fillMaxSize(),
            speedLevel,
            onSpeedLowClick,
            onSpeedHighClick
        )
    }
}
