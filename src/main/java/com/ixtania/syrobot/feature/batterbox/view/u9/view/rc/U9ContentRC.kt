/*
 * Lays out a remote-control screen inside a box of known pixel size: a square speed display in the
 * centre, with equal-width columns at each side. Sizes are worked out in pixels from boxRealSize
 * and turned into dp with convertPxToDp before use. Each control's callbacks go straight to
 * SensorViewModel. The left column holds voice, light and steering, and the right column holds
 * spin turns, forward or back speed, and stop.
 */
package com.ixtania.syrobot.feature.batterbox.view.u9.view.rc

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.ixtania.syrobot.feature.batterbox.view.u9.model.SensorViewModel
import com.ixtania.syrobot.util.common.convertPxToDp
import kotlin.math.roundToInt

@Composable
fun U9ContentRC(
    boxRealSize: IntSize,
    viewModel: SensorViewModel
) {

    // LocalContext can only be read during composition, so it is captured here for the toggleVoice
    // lambda, which runs later on click.
    val context = LocalContext.current

    val realHeight = boxRealSize.height
    // For a box 2400×900 px, the centre is 600 px wide and each side is 1200 − 300 = 900 px, so
    // 900 + 600 + 900 fills the width.
    val centerWidth = realHeight * 2 / 3
    val sideWidth = (boxRealSize.width / 2 - realHeight / 3)

    // The turn control is pushed partly outside the side box by about a third of its width
    val corner = sideWidth * 0.32


    Box(modifier = Modifier.fillMaxSize()) {
        // This shows the same viewModel.speed value that the forward control's onSpeedChange
        // writes.
        U9RCSpeed(
            modifier = Modifier
                .align(Alignment.Center)
                .size(centerWidth.convertPxToDp()),
            speed = viewModel.speed,
        )
        Box(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .fillMaxHeight()
                .width(sideWidth.convertPxToDp()),
        ) {
            U9RCVoiceLight(
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth()
                    .padding(bottom = 30.dp),
                isVoiceOn = viewModel.voiceOn,
                isLightOn = viewModel.lightOn,
                toggleVoice = { viewModel.toggleVoice(context) },
                onLightClick = { viewModel.updateLight() })

            // Offset comes after size and aspectRatio, so it moves only where the control is
            // drawn, not its layout slot. With a 900 px side, corner is 288 px: the control shifts
            // left and below the column's bottom edge.
            U9RCControlTurn(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .offset(
                        x = -corner.roundToInt().convertPxToDp(),
                        y = corner.roundToInt().convertPxToDp()
                    ),
                onTurnChange = {
                    viewModel.updateTurn(it)
                })
        }
        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .fillMaxHeight()
                .width(sideWidth.convertPxToDp())
        ) {
            U9RCRoundTurn(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(end = 20.dp, bottom = 180.dp),
                onRoundTurnLeft = { viewModel.roundTurnLeft(it) },
                onRoundTurnRight = { viewModel.roundTurnRight(it) })

            // height is passed in raw pixels, unlike the dp sizes used elsewhere.
            U9RCControlForward(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 30.dp, bottom = 40.dp),
                height = realHeight,
                onSpeedChange = { speed: Int ->
                    viewModel.speed = speed
                    viewModel.moveForwardOrBack(speed)
                },
                onStopClick = { viewModel.stopMove() })
        }
    }

}
