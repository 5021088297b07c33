/*
 * Draws a two-track control: a vertical track on the left and a horizontal track on the right,
 * each with a ball image tinted by the skin and shifted by percentY or percentX. The outer box
 * stores its own measured size, and every inner size is derived from that height in pixels, so the
 * first frame lays out at zero size until the stored size triggers recomposition. The ball
 * drawable and both offsets are remembered state, refreshed by effects keyed on the inputs.
 */
package com.ixtania.syrobot.feature.smart.view

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.ixtania.syrobot.R
import com.ixtania.syrobot.feature.smart.model.SmartSkin
import com.ixtania.syrobot.util.common.convertPxToDp

private const val TAG = "SmartControlContentG"
@Composable
fun SmartControlContentG(
    smartSkin: SmartSkin,
    modifier: Modifier,
    percentX: Float,
    percentY: Float
) {
    // Zero means no drawable yet, so both balls are skipped until this effect picks a real
    // resource id.
    val ballResId = remember { mutableStateOf(0) }
    LaunchedEffect(key1 = smartSkin) {
        // The when is used as a value and must stay exhaustive, so any new SmartSkin value needs a
        // branch here.
        ballResId.value = when (smartSkin) {
            SmartSkin.RED -> R.drawable.smart_g_ball_red
            SmartSkin.YELLOW -> R.drawable.smart_g_ball_yellow
            SmartSkin.BLUE -> R.drawable.smart_g_ball_blue
        }
    }
    val horizontalOffset = remember { mutableStateOf(0.dp) }
    LaunchedEffect(percentX) {
        Log.d(TAG, "SmartControlContentG percentX: $percentX")
        // Linear mapping to at most 60dp per unit: percentX 0.5 gives 30dp, and a negative value
        // moves the ball the other way.
        horizontalOffset.value = (60.dp * percentX)
    }
    val verticalOffset = remember { mutableStateOf(0.dp) }
    LaunchedEffect(percentY) {
        Log.d(TAG, "SmartControlContentG percentY: $percentY")
        verticalOffset.value = (60.dp * percentY)
    }

    // Holds the measured size in pixels; every size below is computed from its height and
    // converted to dp.
    val rootSize = remember { mutableStateOf(IntSize.Zero) }

    Box(modifier = modifier
        .onSizeChanged { size -> rootSize.value = size }
    ) {

        // For a root height of 720px: top padding 45px, a 504px square track, shifted 20px toward
        // the start, with a 102px ball (720 / 7 truncated).
        Box(
            modifier = Modifier
                .padding(top = convertPxToDp((rootSize.value.height / 16f).toInt()))
                .width(convertPxToDp((rootSize.value.height * 0.7f).toInt()))
                .height(convertPxToDp((rootSize.value.height * 0.7f).toInt()))
                .offset(x = convertPxToDp((rootSize.value.height / -36f).toInt()))
                .align(Alignment.CenterStart)
        ) {

            Image(
                painter = painterResource(id = R.drawable.smart_g_bg_v),
                contentDescription = "", modifier = Modifier
                    .fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )
            if (ballResId.value != 0) {
                Image(
                    painter = painterResource(id = ballResId.value),
                    contentDescription = "",
                    modifier = Modifier
                        .size(convertPxToDp((rootSize.value.height / 7f).toInt()))
                        .align(Alignment.Center)
                        .offset(y = verticalOffset.value),
                    contentScale = ContentScale.FillBounds
                )
            }

        }

        // Mirrors the left box: anchored to the end, with the positive offset pushing it the same
        // 20px outward for a 720px height.
        Box(
            modifier = Modifier
                .padding(top = convertPxToDp((rootSize.value.height / 16f).toInt()))
                .width(convertPxToDp((rootSize.value.height * 0.7f).toInt()))
                .height(convertPxToDp((rootSize.value.height * 0.7f).toInt()))
                .offset(x = convertPxToDp((rootSize.value.height / 36f).toInt()))
                .align(Alignment.CenterEnd)
        ) {

            Image(
                painter = painterResource(id = R.drawable.smart_g_bg_h),
                contentDescription = "", modifier = Modifier
                    .fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )
            if (ballResId.value != 0) {
                Image(
                    painter = painterResource(id = ballResId.value),
                    contentDescription = "",
                    modifier = Modifier
                        .size(convertPxToDp((rootSize.value.height / 7f).toInt()))
                        .align(Alignment.Center)
                        .offset(x = horizontalOffset.value),
                    contentScale = ContentScale.FillBounds
                )
            }

        }
    }
}
