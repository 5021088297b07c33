/*
 * Draws a gray row of six numbered, clickable tiles and passes the tapped tile's number to the
 * caller. The row stores its own measured size in state, and each tile takes its height and width
 * from that size. Which tile is selected is set only by the caller through selectedIndex.
 */
package com.ixtania.syrobot.feature.lighthub.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.ixtania.syrobot.util.common.convertPxToDp

@Composable
fun PortListContent(
    modifier: Modifier,
    selectedIndex: Int = 0,
    onItemSelected: (Int) -> Unit,
) {
    // Starts at zero, so on the first frame every tile has zero size; onSizeChanged then writes
    // the measured size, which recomposes the tiles at full size.
    var contentSize by remember {
        mutableStateOf(IntSize.Zero)
    }
    Row(
        modifier = modifier
            .background(Color.Gray)
            .onSizeChanged {
                contentSize = it
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Tiles are numbered 1 to 6, so selectedIndex and the callback use 1-based values, and the
        // default 0 selects no tile.
        repeat(6) { index ->
            Item(
                size = contentSize,
                index = index + 1,
                selected = selectedIndex == index + 1,
                onClick = {
                    onItemSelected(index + 1)
                })
        }
    }
}

@Composable
private fun Item(
    size: IntSize,
    index: Int,
    selected: Boolean,
    onClick: () -> Unit
) {
    // The width is divided as an integer before conversion, so a 605 px row gives each tile 100 px
    // and leaves 5 px unused; the padding comes before the background, so the colored area sits 3
    // dp inside each slot.
    Box(
        modifier = Modifier
            .height(
                height = convertPxToDp(size.height)
            )
            .width(
                // Each of the six items takes an equal share of the row width
                width = convertPxToDp(size.width / 6)
            )
            .padding(3.dp)
            .background(
                color = if (selected) Color.Yellow else Color.LightGray
            )
            .clickable {
                onClick()
            },
        contentAlignment = Alignment.TopStart
    ) {
        // Modifier.align overrides the box's TopStart content alignment, so the label is centered.
        Text(
            text = index.toString(),
            modifier = Modifier.align(
                alignment = Alignment.Center
            ),
            color = if (selected) Color.Black else Color.White
        )
    }
}
