/*
 * Draws a three-option segmented selector on a gray row. The row writes its own pixel size into
 * remembered state, and each option takes the full height and a third of the width from it, so
 * boxes only get real size after the first measurement causes a recomposition. Selection is not
 * stored here: a tap reports the index through onItemSelected, and the caller must pass it back as
 * selectedIndex to move the highlight.
 */
package com.ixtania.syrobot.feature.lighthub.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.ixtania.syrobot.util.common.convertPxToDp

@Composable
fun PortTypeSettingContent(
    modifier: Modifier,
    selectedIndex: Int = 0,
    onItemSelected: (Int) -> Unit
) {
    // Starts at IntSize.Zero, so on the first frame every item is sized zero.
    val size = remember { mutableStateOf(IntSize.Zero) }
    Row(
        modifier = modifier
            .background(Color.Gray)
            .onSizeChanged { size.value = it },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The range must match the three labels in Item; a selectedIndex outside 0..2 highlights
        // no option.
        for (index in 0..2) {
            val selectIndex = index == selectedIndex
            Item(
                size.value, index = index, selects = selectIndex, onClick = {
                    onItemSelected.invoke(index)
                })
        }
    }
}

@Composable
private fun Item(size: IntSize, index: Int, selects: Boolean, onClick: () -> Unit) {

    // The label list is kept across recompositions, and index picks the label shown.
    val text = remember {
        listOf("标准", "渐变", "跳变")
    }

    // Width uses integer division, so a 301 px row gives 100 px per item; padding then insets each
    // box by 5.dp on every side.
    Box(
        modifier = Modifier
            .height(convertPxToDp(size.height))
            .width(convertPxToDp(size.width / 3))
            .padding(5.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(if (selects) Color.Blue else Color.White)
            .clickable { onClick.invoke() },
        contentAlignment = Alignment.TopStart // 文字对齐方式
    ) {
        Text(
            text = text.get(index),

            modifier = Modifier.align(Alignment.Center), // 文字在框内居中

            color = if (selects) Color.White else Color.Black,
        )
    }
}

@Preview
@Composable
fun LightHubDeviceLightPortPlayParamTypeContent_Preview() {
    PortTypeSettingContent(modifier = Modifier.fillMaxSize(), selectedIndex = 0, onItemSelected = {
    })
}
