/*
 * Stacks a port-type picker above a color panel, splitting the caller's height 1:2 by Column
 * weights with a 1 dp gap. A portType of 0 shows a single-color panel; any other value shows the
 * timed color editor, which receives the time list, selection indexes and callbacks unchanged.
 */
package com.ixtania.syrobot.feature.lighthub.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun DevicePortSettingContent(
    modifier: Modifier,
    portType: Int,
    onItemSelected: (Int) -> Unit,
    timeIndex: Int,
    timeList: List<Int>,
    onTimeChange: (Int, Int) -> Unit,
    timeItemIndex: Int,
    onTimeItemSelected: (Int) -> Unit,
    onItemLongClick: (Int) -> Unit,
    colorList: List<Color>,
    addCount: () -> Unit,
) {


    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // onItemSelected reports the picked type; the panel below only switches when the caller
        // passes a new portType.
        PortTypeSettingContent(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(Color.White),
            portType,
            onItemSelected
        )
        Spacer(modifier = Modifier.height(1.dp))
        if (portType == 0) {
            // Reads colorList[0], so colorList must be non-empty when portType is 0.
            PortColorSettingContent(
                Modifier
                    .weight(2f)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp)),
                colorList[0],
            )
        } else {
            // Shadows the modifier parameter and, unlike the picker, adds no white background.
            val modifier = Modifier
                .weight(2f)
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))

            PortColorTimeSettingContent(
                modifier,
                timeIndex,
                timeList,
                onTimeChange,
                timeItemIndex,
                onTimeItemSelected,
                onItemLongClick,
                colorList,
                addCount
            )


        }
    }


}
