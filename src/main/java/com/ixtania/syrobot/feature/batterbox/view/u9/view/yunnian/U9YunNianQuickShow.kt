/*
 * A panel of eight 60dp image buttons for picking a quick-show motion, laid out as two columns of
 * two rows each. The caller owns the selection: quickShowType is copied into per-button active
 * flags, and those flags choose each active or normal drawable. Taps only report a type back
 * through updateQuickShow and change no local state. Six buttons fire once per click, while left
 * and right report their type on touch down and report none on release or cancel, so they act only
 * while held. When enabled is false, every button fades to 0.2 alpha and ignores input.
 */
package com.ixtania.syrobot.feature.batterbox.view.u9.view.yunnian

import android.util.Log
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ixtania.syrobot.R

/**
 * Renders the panel. The highlighted button changes only when the parent passes a new
 * quickShowType, not directly on tap.
 */
@Composable
fun U9YunNianQuickShow(
    modifier: Modifier,
    enabled: Boolean,
    quickShowType: U9YunNianQuickShowType,
    updateQuickShow: (U9YunNianQuickShowType) -> Unit
) {
    // These flags are written only by the effect below. Each one is true just for the button whose
    // type equals quickShowType.
    val deviceUpActive = remember { mutableStateOf(false) }
    val deviceDownActive = remember { mutableStateOf(false) }
    val deviceDance1Active = remember { mutableStateOf(false) }
    val deviceDance2Active = remember { mutableStateOf(false) }
    val deviceHeadActive = remember { mutableStateOf(false) }
    val deviceShakeActive = remember { mutableStateOf(false) }
    val deviceLeftActive = remember { mutableStateOf(false) }
    val deviceRightActive = remember { mutableStateOf(false) }

    // Re-runs on every change of quickShowType. For example, dance2 sets only deviceDance2Active
    // and clears the other seven, and none matches no button, so all eight are cleared.
    LaunchedEffect(quickShowType) {
        Log.d("TAG", "U9YunNianQuickShow: $quickShowType")
        deviceUpActive.value = quickShowType == U9YunNianQuickShowType.up
        deviceDownActive.value = quickShowType == U9YunNianQuickShowType.down
        deviceDance1Active.value = quickShowType == U9YunNianQuickShowType.dance1
        deviceDance2Active.value = quickShowType == U9YunNianQuickShowType.dance2
        deviceHeadActive.value = quickShowType == U9YunNianQuickShowType.head
        deviceShakeActive.value = quickShowType == U9YunNianQuickShowType.shake
        deviceLeftActive.value = quickShowType == U9YunNianQuickShowType.left
        deviceRightActive.value = quickShowType == U9YunNianQuickShowType.right
    }

    // Every button forwards its own type through this lambda. The parent decides whether that
    // becomes the new quickShowType and so the new highlight.
    val onClick = { quickShow: U9YunNianQuickShowType ->
        updateQuickShow(quickShow)
    }

    // SpaceBetween pushes the two columns to opposite edges. The left column holds up/dance1 over
    // down/dance2, and the right column holds head/shake over left/right.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                U9QuickShowImg(
                    if (deviceUpActive.value) R.drawable.u9_device_up_active else R.drawable.u9_device_up_normal,
                    enabled,
                    onClick = {
                        onClick(U9YunNianQuickShowType.up)
                    }
                )

                Spacer(Modifier.width(10.dp))
                U9QuickShowImg(
                    if (deviceDance1Active.value) R.drawable.u9_dance1_active else R.drawable.u9_dance1_normal,
                    enabled,
                    onClick = {
                        onClick(U9YunNianQuickShowType.dance1)
                    }
                )
            }
            Spacer(Modifier.height(10.dp))
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                U9QuickShowImg(
                    if (deviceDownActive.value) R.drawable.u9_device_down_active else R.drawable.u9_device_down_normal,
                    enabled,
                    onClick = {
                        onClick(U9YunNianQuickShowType.down)
                    }
                )
                Spacer(Modifier.width(10.dp))
                U9QuickShowImg(
                    if (deviceDance2Active.value) R.drawable.u9_dance2_active else R.drawable.u9_dance2_normal,
                    enabled,
                    onClick = {
                        onClick(U9YunNianQuickShowType.dance2)
                    }
                )
            }
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                U9QuickShowImg(
                    if (deviceHeadActive.value) R.drawable.u9_head_active else R.drawable.u9_head_normal,
                    enabled,
                    onClick = {
                        onClick(U9YunNianQuickShowType.head)
                    }
                )
                Spacer(Modifier.width(10.dp))
                U9QuickShowImg(
                    if (deviceShakeActive.value) R.drawable.u9_shake_active else R.drawable.u9_shake_normal,
                    enabled,
                    onClick = {
                        onClick(U9YunNianQuickShowType.shake)
                    }
                )
            }

            Spacer(Modifier.height(10.dp))
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Hold-to-move: the parent sees left from touch down until release. At release,
                // none is sent, which also clears the left highlight once the parent passes it
                // back.
                U9QuickShowImgWithLongPress(
                    if (deviceLeftActive.value) R.drawable.u9_device_left_active else R.drawable.u9_device_left_normal,
                    enabled,
                    onPress = {
                        onClick(U9YunNianQuickShowType.left)
                    },
                    onCancel = {
                        onClick(U9YunNianQuickShowType.none)
                    }
                )
                Spacer(Modifier.width(10.dp))
                U9QuickShowImgWithLongPress(
                    if (deviceRightActive.value) R.drawable.u9_device_right_active else R.drawable.u9_device_right_normal,
                    enabled,
                    onPress = {
                        onClick(U9YunNianQuickShowType.right)
                    },
                    onCancel = {
                        onClick(U9YunNianQuickShowType.none)
                    }
                )
            }
        }
    }
}

/**
 * One-shot image button whose alpha animates over 300ms between 1.0 and 0.2 whenever enabled
 * flips. It stays clickable while disabled, but the enabled check inside the lambda drops those
 * taps.
 */
@Composable
private fun U9QuickShowImg(
    resId: Int,
    enabled: Boolean,
    onClick: () -> Unit
) {
    val alpha by animateFloatAsState(
        targetValue = if (enabled) 1.0f else 0.2f,
        animationSpec = tween(durationMillis = 300),
        label = "alphaAnimation"
    )
    Image(
        painter = painterResource(id = resId),
        contentDescription = "",
        modifier = Modifier
            .size(60.dp)
            .alpha(alpha)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { if (enabled) onClick() },
            )
    )
}

/**
 * Press-and-hold image button. It calls onPress on the first down and onCancel after that pointer
 * goes up or the gesture is cancelled, using the same fade as the one-shot button.
 */
@Composable
private fun U9QuickShowImgWithLongPress(
    resId: Int,
    enabled: Boolean,
    onPress: () -> Unit,
    onCancel: () -> Unit
) {
    val alpha by animateFloatAsState(
        targetValue = if (enabled) 1.0f else 0.2f,
        animationSpec = tween(durationMillis = 300),
        label = "alphaAnimation"
    )
    // pointerInput(Unit) never restarts its block, so enabled is read through this updated state.
    // A plain capture would keep the value from the first composition.
    val currentEnabled by rememberUpdatedState(enabled)
    Image(
        painter = painterResource(id = resId),
        contentDescription = "",
        modifier = Modifier
            .size(60.dp)
            .alpha(alpha)
            .pointerInput(Unit) {
                // Fires onPress on touch down and onCancel once the pointer is released or cancelled
                while (true) {
                    // Each pass of the endless loop handles exactly one gesture, from first down
                    // to release, in its own scope.
                    awaitPointerEventScope {
                        // Records whether this gesture began while enabled, so onCancel fires only
                        // if onPress did. A press started while enabled still ends with onCancel
                        // if enabled turns false mid-hold, and a press started while disabled
                        // sends neither.
                        var pressEnabled = false
                        awaitFirstDown().apply {
                            pressEnabled = currentEnabled
                            if (pressEnabled) onPress()
                            // Consumes the down so other pointer handlers on this element treat it
                            // as already handled.
                            consume()
                            // Suspends until the pointer lifts, or returns null when the gesture
                            // is cancelled, for example when the pointer leaves the bounds. The
                            // result is ignored, so both outcomes reach onCancel below.
                            waitForUpOrCancellation()
                        }
                        if (pressEnabled) onCancel()
                    }
                }
            }
    )
}
