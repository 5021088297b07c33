/*
 * Draws a centred row of three 28 dp icons, one per SmartControlMode value, inside the caller's
 * box, and the icon matching the current mode shows its chosen drawable. Tapping an icon only
 * reports its mode through onModeChange. The caller must store that mode and pass it back as mode
 * for the highlight to move.
 */
@file:JvmName("SmartControlModeKt")

package com.ixtania.syrobot.feature.smart.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.ixtania.syrobot.R

@Composable
fun SmartControlMode(
    modifier: Modifier,
    mode: SmartControlMode,
    onModeChange: (SmartControlMode) -> Unit
) {
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {

        // The row is centred in the box, and spacedBy puts 30 dp between icons, so it is 3 × 28 +
        // 2 × 30 = 144 dp wide.
        Row(
            modifier = Modifier.align(Alignment.Center),
            horizontalArrangement = Arrangement.spacedBy(30.dp),
            verticalAlignment = Alignment.Top
        ) {

            // Each icon shows its chosen drawable only when mode equals its own value, so exactly
            // one icon is highlighted at a time.
            Image(
                painter = painterResource(id = if (mode == SmartControlMode.Mode_RC) R.drawable.smart_mode_rc_chosen else R.drawable.smart_mode_rc),
                contentDescription = "",
                modifier = Modifier
                    .size(28.dp)
                    .clickable(interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { onModeChange(SmartControlMode.Mode_RC) }),
                contentScale = ContentScale.FillBounds
            )

            // Tapping the already-selected icon still calls onModeChange with the same value;
            // nothing here filters repeats.
            Image(
                painter = painterResource(id = if (mode == SmartControlMode.Mode_Line) R.drawable.smart_mode_line_chosen else R.drawable.smart_mode_line),
                contentDescription = "",
                modifier = Modifier
                    .size(28.dp)
                    .clickable(interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { onModeChange(SmartControlMode.Mode_Line) }),
                contentScale = ContentScale.FillBounds
            )

            // indication = null removes the ripple, so the swapped drawable is the only tap
            // feedback; each remembered interaction source keeps its own instance across
            // recompositions.
            Image(
                painter = painterResource(id = if (mode == SmartControlMode.Mode_gyroscope) R.drawable.smart_mode_gyroscope_chosen else R.drawable.smart_mode_gyroscope),
                contentDescription = "",
                modifier = Modifier
                    .size(28.dp)
                    .clickable(interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { onModeChange(SmartControlMode.Mode_gyroscope) }),
                contentScale = ContentScale.FillBounds
            )
        }
    }
}
