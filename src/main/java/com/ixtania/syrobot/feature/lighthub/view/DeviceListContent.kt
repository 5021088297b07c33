/*
 * Lays out a gray horizontal row, aligned start and top, sized by the caller's modifier, and
 * records its measured pixel size in remembered state.
 */
package com.ixtania.syrobot.feature.lighthub.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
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

@Composable
fun DeviceListContent(modifier: Modifier) {

    // Remembered so the size survives recomposition; it stays IntSize.Zero until the first layout
    // reports a size.
    var contentSize by remember {
        mutableStateOf(IntSize.Zero)
    }

    Row(
        modifier = modifier
            .background(Color.Gray)
            .onSizeChanged {
                // Runs after layout, only when the size changes.
                contentSize = it
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {

    }
}
