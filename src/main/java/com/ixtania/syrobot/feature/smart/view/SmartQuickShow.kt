/*
 * Draws a horizontal row of three 46dp image buttons, one per QuickType value (S, R and C), and
 * highlights the one equal to quickType by loading its "chosen" drawable instead of its normal
 * one. The composable keeps no selection state of its own: a tap only reports its type through
 * onTypeClick, and the highlight moves only when the caller recomposes with a new quickType.
 */
package com.ixtania.syrobot.feature.smart.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.ixtania.syrobot.R

@Composable
fun SmartQuickShow(
    modifier: Modifier,
    quickType: QuickType,
    onTypeClick: (QuickType) -> Unit
) {
    // With 16dp gaps between three 46dp images, the row's content is 3 × 46 + 2 × 16 = 170dp wide.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // A quickType that matches none of the three values leaves every button in its normal
        // drawable.
        Image(
            painter = painterResource(
                if (quickType == QuickType.QuickType_S) {
                    R.drawable.smart_q_s_chosen
                } else {
                    R.drawable.smart_q_s_normal
                }
            ),
            contentDescription = "",
            modifier = Modifier
                .size(46.dp)
                .clickable(
                    indication = null,
                    interactionSource = remember { MutableInteractionSource() }
                ) {
                    // The callback fires even when S is already selected, so the caller must
                    // handle repeated taps. The clickable has no indication, so a press gives no
                    // visual feedback beyond the drawable swap.
                    onTypeClick(QuickType.QuickType_S)
                },
            contentScale = ContentScale.FillBounds
        )
        Image(
            painter = painterResource(
                if (quickType == QuickType.QuickType_R) {
                    R.drawable.smart_q_reverse_chosen
                } else {
                    R.drawable.smart_q_reverse_normal
                }
            ),
            contentDescription = "",
            modifier = Modifier
                .size(46.dp)
                .clickable(
                    indication = null,
                    interactionSource = remember { MutableInteractionSource() }
                ) {
                    // Each button remembers its own MutableInteractionSource, so press state is
                    // not shared between the three images.
                    onTypeClick(QuickType.QuickType_R)
                },
            contentScale = ContentScale.FillBounds
        )
        Image(
            painter = painterResource(
                if (quickType == QuickType.QuickType_C) {
                    R.drawable.smart_q_circle_chosen
                } else {
                    R.drawable.smart_q_circle
                }
            ),
            contentDescription = "",
            modifier = Modifier
                .size(46.dp)
                .clickable(
                    indication = null,
                    interactionSource = remember { MutableInteractionSource() }
                ) {
                    // Like the other two buttons, this passes its fixed type rather than toggling,
                    // so tapping it never clears the selection.
                    onTypeClick(QuickType.QuickType_C)
                },
            contentScale = ContentScale.FillBounds
        )
    }
}
