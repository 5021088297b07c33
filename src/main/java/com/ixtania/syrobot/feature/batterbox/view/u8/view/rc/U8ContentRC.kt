/*
 * Lays out the remote-control screen: a speed readout at the top centre and a left and a right
 * panel whose controls forward every gesture to the shared U8ViewModel. The left panel holds
 * up/down buttons, a voice toggle and a turn control; the right panel holds a round-turn control
 * and a forward/back control with stop. The view model is also the shared state: speed is read by
 * the readout and written by the forward control, and voiceOn picks the voice icon.
 */
package com.ixtania.syrobot.feature.batterbox.view.u8.view.rc

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.ixtania.syrobot.R
import com.ixtania.syrobot.feature.batterbox.view.u8.model.U8ViewModel
import com.ixtania.syrobot.util.common.convertPxToDp
import kotlin.math.roundToInt

@Composable
fun U8ContentRC(size: IntSize, viewModel: U8ViewModel) {
    val context = LocalContext.current
    Box(modifier = Modifier.fillMaxSize()) {

        U8RCSpeed(
            modifier = Modifier.align(Alignment.TopCenter),
            speed = viewModel.speed
        )

        // These values are treated as pixels: they pass through convertPxToDp before being used as
        // widths and offsets.
        val width = size.width
        val height = size.height

        // Each side panel takes half the width minus a third of the height
        val controlWidth = width / 2 - height / 3

        // Both panels get the same width, so a middle strip of width 2 × height / 3 is left. For
        // example, with 1920 × 900 px, each panel is 960 − 300 = 660 px and the strip is 600 px.
        Box(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .fillMaxHeight()
                .width(convertPxToDp(controlWidth))
        ) {
            U8UpDown(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(start = 40.dp, bottom = 100.dp),
                onUp = {
                    viewModel.deviceUp(it)
                },
                onDown = {
                    viewModel.deviceDown(it)
                }
            )

            // The icon follows voiceOn on each composition. A tap calls toggleVoice with the
            // context captured at the top of the function.
            val voiceImageRes = if (viewModel.voiceOn) {
                R.drawable.u9_voice_on
            } else {
                R.drawable.u9_voice_off
            }
            // Setting indication to null removes the tap ripple. The remembered interaction source
            // stays the same across recompositions.
            Image(
                painter = painterResource(id = voiceImageRes),
                contentDescription = "",
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(start = 120.dp, top = 70.dp)
                    .size(50.dp)
                    .clickable(
                        indication = null,
                        interactionSource = remember { MutableInteractionSource() },
                        onClick = {
                            viewModel.toggleVoice(context)
                        }),
                contentScale = ContentScale.FillBounds
            )

            // The turn control is square and as wide as the panel. It is shifted left and down by
            // 32% of the panel width, so with a 660 px panel it moves 211 px (211.2 rounded) and
            // hangs below the panel's bottom edge.
            val controlSize = controlWidth * 0.32
            U8RCControlTurn(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .offset(
                        x = -convertPxToDp(controlSize.roundToInt()),
                        y = convertPxToDp(controlSize.roundToInt())
                    ),
                onTurnChange = {
                    viewModel.updateTurn(it)
                }
            )
        }

        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .fillMaxHeight()
                .width(convertPxToDp(controlWidth))
        ) {

            U8RCRoundTurn(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(end = 70.dp, bottom = 100.dp),
                onRoundTurnLeft = {
                    viewModel.roundTurnLeft(it)
                },
                onRoundTurnRight = {
                    viewModel.roundTurnRight(it)
                }
            )

            // The forward control is sized from the full screen height in pixels. A speed change
            // is stored first so the top readout shows it, and then the same value is sent to
            // moveForwardOrBack.
            U8RCControlForward(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 30.dp, bottom = 40.dp),
                size = height,
                onSpeedChange = {
                    viewModel.speed = it
                    viewModel.moveForwardOrBack(it)
                },
                onStopClick = {
                    viewModel.stopMove()
                }
            )
        }
    }
}
