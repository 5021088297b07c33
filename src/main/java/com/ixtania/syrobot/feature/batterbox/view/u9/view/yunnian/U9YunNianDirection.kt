/*
 * Draws a round direction pad from three stacked images: an on or off background, a highlight
 * layer rotated to point at the current command, and a centre button that calls onModeToggle when
 * tapped. Each new commandType is turned into an angle in degrees, clockwise from forward, inside
 * a LaunchedEffect and stored in targetRotation, where -1 means no direction. The measured box
 * size in bgSize sets the centre button's size.
 */
package com.ixtania.syrobot.feature.batterbox.view.u9.view.yunnian

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntSize

import com.ixtania.syrobot.R
import com.ixtania.syrobot.feature.batterbox.view.u9.data.CommandType
import com.ixtania.syrobot.util.common.convertPxToDp

import kotlin.math.roundToInt

@Composable
fun U9YunNianDirection(
    modifier: Modifier,
    commandType: CommandType,
    isOn: Boolean,
    onModeToggle: () -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    var bgSize by remember { mutableStateOf(IntSize.Zero) }
    // -1 marks no direction; every real angle is a multiple of 45, so none can equal -1, even
    // after the wrap below subtracts 360.
    var targetRotation by remember { mutableStateOf(-1f) }
    LaunchedEffect(commandType) {
        val newTarget = when (commandType) {
            CommandType.NONE -> -1f
            CommandType.F -> 0f
            CommandType.B -> 180f
            CommandType.L -> 270f
            CommandType.R -> 90f
            CommandType.LF -> 315f
            CommandType.LB -> 225f
            CommandType.RF -> 45f
            CommandType.RB -> 135f
        }

        // Take the shorter way round instead of turning more than half a circle
        targetRotation = if (newTarget > targetRotation + 180) {
            newTarget - 360f
        } else {
            newTarget
        }

    }
    // bgSize starts at zero, so the centre button has zero size until the first measure.
    Box(modifier = modifier.onSizeChanged {
        bgSize = it
    }) {
        Image(
            painter = painterResource(if (isOn) R.drawable.u9_yunnian_on_bg else R.drawable.u9_yunnian_off_bg),
            contentDescription = "",
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )
        // The highlight shows only while on with a direction set, so NONE hides it.
        if (isOn && targetRotation != -1f) {

            Image(
                painter = painterResource(R.drawable.u9_yunnian_tips),
                contentDescription = "",
                modifier = Modifier.align(Alignment.Center)
                    .fillMaxSize()
                    .rotate(targetRotation),
                contentScale = ContentScale.FillBounds
            )
        }
        Image(
            painter = painterResource(if (isOn) R.drawable.u9_yunnian_on else R.drawable.u9_yunnian_off),
            contentDescription = "",
            modifier = Modifier
                .align(Alignment.Center)
                .size(convertPxToDp(px = (bgSize.height * 0.3f).roundToInt()))
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = { onModeToggle() }
                ),
            contentScale = ContentScale.FillBounds
        )
    }
}
