/*
 * Draws a two-option control-mode switch and reports taps to the caller. The caller owns the
 * selected ControlViewType and passes it in. Each option is a Box that stacks a highlight image
 * under its icon only when its type matches, and tapping the icon calls onModeChange with that
 * option's type. The switch holds no selection state of its own, so the highlight moves only when
 * the caller passes a new controlViewType and recomposes. If controlViewType is neither of the two
 * types, no highlight is drawn.
 */
package com.ixtania.syrobot.feature.batterbox.view.u9.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ixtania.syrobot.R
import com.ixtania.syrobot.feature.batterbox.view.u9.data.ControlViewType

@Composable
fun U9ControlMode(
    modifier: Modifier,
    controlViewType: ControlViewType,
    onModeChange: (ControlViewType) -> Unit
) {
    Box(modifier = modifier){
        // The Row is centred in the caller's box, and its 180dp bottom padding lifts it above the
        // centre. The thin rounded white border wraps both options and the divider.
        Row(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(bottom = 180.dp)
                .border(0.5f.dp, Color.White, RoundedCornerShape(10.dp)),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ){
            Box(contentAlignment = Alignment.Center) {
                // The highlight is declared before the icon, so the Box draws it underneath. Its
                // 2dp padding keeps it just inside the 50dp icon height.
                if(controlViewType ==ControlViewType.ByButton) {
                    Image(
                        painter = painterResource(R.drawable.u9_mode_rc_active_bg),
                        contentDescription = "",
                        modifier = Modifier.height(50.dp).padding(2.dp),
                        contentScale = ContentScale.FillHeight
                    )
                }
                Image(
                    painter = painterResource(R.drawable.u9_mode_rc),
                    contentDescription = "",
                    // No ripple: the highlight image marks the selected mode
                    modifier = Modifier.height(50.dp).clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {
                        // This fires even when ByButton is already selected, so the caller
                        // receives repeated values.
                        onModeChange(ControlViewType.ByButton)
                    },
                    contentScale = ContentScale.FillHeight
                )
            }
            // The divider is 40dp tall, shorter than the 50dp icons, so it stops short of the
            // border. It is 0.5dp wide, matching the border.
            Box(modifier = Modifier
                .height(40.dp)
                .width(0.5f.dp)
                .background(Color.White))
            Box(contentAlignment = Alignment.Center) {
                if(controlViewType ==ControlViewType.ByButtonAndSensor) {
                    Image(
                        painter = painterResource(R.drawable.u9_mode_yunnian_active_bg),
                        contentDescription = "",
                        modifier = Modifier.height(50.dp).padding(2.dp),
                        contentScale = ContentScale.FillHeight
                    )
                }
                // Only the icon is clickable. Because it sits on top and fills the same 50dp
                // height, taps on the highlighted area still reach it.
                Image(
                    painter = painterResource(R.drawable.u9_mode_yunnian),
                    contentDescription = "",
                    modifier = Modifier.height(50.dp).clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {
                        // As with the first option, a tap on the already selected mode still calls
                        // onModeChange.
                        onModeChange(ControlViewType.ByButtonAndSensor)
                              },
                    contentScale = ContentScale.FillHeight
                )
            }
        }
    }
}
