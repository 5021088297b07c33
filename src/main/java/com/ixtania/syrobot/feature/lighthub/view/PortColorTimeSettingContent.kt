/*
 * Draws the light port color and time editors as Compose rows, each made of a label column, a slot
 * strip whose pixel size is measured with onSizeChanged and, in the time version, a +/- column.
 * PortColorTimeSettingContent copies the incoming time and color lists into local state lists
 * padded to five entries. It renders the first count entries through ColorTimeItem and the rest as
 * "+" slots, and keeps a 1-based selected index where 0 means none. Taps, long presses, added
 * slots and time steps go to the caller through callbacks, and the local lists are rebuilt
 * whenever the incoming lists or count change.
 */
package com.ixtania.syrobot.feature.lighthub.view

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.ixtania.syrobot.util.common.convertPxToDp
import kotlin.math.min

/**
 * Shows one color swatch with no time row, because ColorTimeItem gets no value here. The swatch
 * takes 0.2 of the weight-5 strip's width, the same share one slot takes when
 * PortColorTimeSettingContent fills its strip with five slots.
 */
@Composable
fun PortColorSettingContent(
    modifier: Modifier,
    color: Color,
) {
    // Starts at 0x0, so the first frame draws a zero-sized swatch until onSizeChanged reports the
    // real size and triggers recomposition.
    val contentSize = remember { mutableStateOf(IntSize(0, 0)) }
    Row(
        modifier = modifier.background(Color.Gray),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
            ) {
                Text(text = "颜色", modifier = Modifier.align(Alignment.Center), color = Color.White)
            }
        }
        Row(
            modifier = Modifier
                .weight(5f)
                .fillMaxHeight()
                .onSizeChanged {
                    contentSize.value = it
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            ColorTimeItem(
                modifier = Modifier
                    .fillMaxWidth(0.2f)
                    .fillMaxHeight(),
                size = contentSize.value,
                color = color
            )
        }
    }
}

/**
 * Edits up to count time values with their colors, with times in tenths, so 10 shows as 1.0.
 * onTimeChange and onItemLongClick get 0-based slot indices, but onItemSelected gets the 1-based
 * selection, with 0 meaning none.
 */
@Composable
fun PortColorTimeSettingContent(
    modifier: Modifier,
    lightPortStatusCount: Int,
    timeList: List<Int>,
    onTimeChange: (Int, Int) -> Unit,
    timeItemSelectedIndex: Int,
    onItemSelected: (Int) -> Unit,
    onItemLongClick: (Int) -> Unit,
    colorList: List<Color>,
    addCount: () -> Unit
) {
    // Padded to five entries, so the strip shows at least five slots; slots past count are filled
    // with 10 and red.
    val localTimeList = remember { mutableStateListOf(10, 10, 10, 10, 10) }
    val localColorList = remember {
        mutableStateListOf(
            Color.Red,
            Color.Red,
            Color.Red,
            Color.Red,
            Color.Red
        )
    }
    // Keyed on lightPortStatusCount, so a new port count both recreates this state and resets it
    // through the effect below. The list effects key on its value.
    val count = remember(lightPortStatusCount) { mutableStateOf(lightPortStatusCount) }
    LaunchedEffect(lightPortStatusCount) {
        count.value = lightPortStatusCount
    }
    // Rebuilds from timeList whenever it or count changes, which drops any local edit not yet
    // echoed back in timeList. Reads the first count entries by index, so timeList needs at least
    // count items. Example: count 2 and timeList [5, 7, 9] give [5, 7, 10, 10, 10].
    LaunchedEffect(timeList, count.value) {
        Log.d("ColorTimeSetting", "count:${count.value}, $timeList")
        localTimeList.clear()
        repeat(count.value) {
            localTimeList.add(timeList[it])
        }
        if (localTimeList.size < 5) {
            repeat(5 - localTimeList.size) {
                localTimeList.add(10)
            }
        }
        Log.d("ColorTimeSetting", "localTimeList:${localTimeList.toList()}")
    }
    // Same rebuild for colors, padding with red. Example: count 1 and [Gray, Black, ...] give
    // [Gray, Red, Red, Red, Red].
    LaunchedEffect(colorList, count.value) {
        Log.d("ColorTimeSetting", "count:${count.value}, $colorList")
        localColorList.clear()
        repeat(count.value) {
            localColorList.add(colorList[it])
        }
        if (localColorList.size < 5) {
            repeat(5 - localColorList.size) {
                localColorList.add(Color.Red)
            }
        }
        Log.d("ColorTimeSetting", "localColorList:${localColorList.toList()}")
    }
    val contentSize = remember { mutableStateOf(IntSize(0, 0)) }
    // A 1-based selection copied from timeItemSelectedIndex. Local taps change it at once, and the
    // effect below overwrites it whenever the parent passes a new index.
    val selectedIndex = remember {
        mutableStateOf(timeItemSelectedIndex)
    }
    LaunchedEffect(timeItemSelectedIndex) {
        selectedIndex.value = timeItemSelectedIndex
    }
    // Widths split 1:5:1 between the labels, the slot strip and the +/- column, so the strip gets
    // 5/7 of the row.
    Row(
        modifier = modifier.background(Color.Gray),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
            ) {
                Text(text = "颜色", modifier = Modifier.align(Alignment.Center), color = Color.White)
            }
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
            ) {
                Text(text = "时间", modifier = Modifier.align(Alignment.Center), color = Color.White)
            }
        }
        // The measured strip size is passed to every slot, where ColorTimeItem uses it to size the
        // swatch.
        Row(
            modifier = Modifier
                .weight(5f)
                .fillMaxHeight()
                .onSizeChanged {
                    contentSize.value = it
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Iterates the padded list, so each index at or past count renders as a "+" box
            // instead of an item.
            localTimeList.forEachIndexed { index, i ->
                if (index < count.value) {
                    // The white border marks the slot whose 1-based number equals selectedIndex. A
                    // tap toggles the selection: tapping index 2 while selectedIndex is 3 clears
                    // it to 0, otherwise it sets 3, and either way the new value is reported. A
                    // long press reports the 0-based index.
                    ColorTimeItem(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .border(
                                2.dp,
                                if (selectedIndex.value == index + 1) Color.White else Color.Transparent
                            )
                            .pointerInput(Unit) {
                                detectTapGestures(
                                    onLongPress = { onItemLongClick(index) },
                                    onTap = {
                                        selectedIndex.value =
                                            if (selectedIndex.value == index + 1) 0 else index + 1
                                        onItemSelected(selectedIndex.value)
                                    },
                                )
                            },
                        size = contentSize.value,
                        color = localColorList[index],
                        value = localTimeList[index]
                    )
                } else {
                    // A slot past count shows "+". Clicking it calls addCount and then selects the
                    // slot that addCount appends, so the new slot is selected as it appears.
                    val onClick = remember(addCount, index, onItemSelected, count) {
                        {
                            // Taken before addCount runs, so the selected number does not depend
                            // on when count picks up the new port count; with count 2 it is 3.
                            val newSlot = count.value + 1
                            addCount()
                            selectedIndex.value = newSlot
                            onItemSelected(selectedIndex.value)
                        }
                    }
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .clickable(true, onClick = onClick),
                    ) {
                        Text(text = "+", modifier = Modifier.align(Alignment.Center))
                    }
                }
            }

        }
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Remembered only on onTimeChange, but it reads selectedIndex and localTimeList when
            // clicked, so it always acts on the current selection. The range 1..<6 accepts numbers
            // 1 to 5, and 0 (nothing selected) does nothing. Example: slot 1 at 10 becomes 11, and
            // onTimeChange(0, 11) is sent.
            val onTimeAdd = remember(onTimeChange) {
                {
                    if (selectedIndex.value in 1..<6) {
                        localTimeList[selectedIndex.value - 1] += 1
                        // 同步给外层
                        onTimeChange(
                            selectedIndex.value - 1,
                            localTimeList[selectedIndex.value - 1]
                        )
                    }
                }
            }
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .clickable(true, onClick = onTimeAdd),
            ) {
                Text(text = "+", modifier = Modifier.align(Alignment.Center), color = Color.White)
            }
            val onTimeRemove = remember(onTimeChange) {
                {
                    // Same selection check. A value already at 0 is left alone and no callback is
                    // sent, so this button never takes a time below zero, while adding has no
                    // upper limit.
                    if (selectedIndex.value in 1..<6) {
                        if (localTimeList[selectedIndex.value - 1] > 0) {
                            localTimeList[selectedIndex.value - 1] -= 1
                            // 同步给外层
                            onTimeChange(
                                selectedIndex.value - 1,
                                localTimeList[selectedIndex.value - 1]
                            )
                        }
                    }
                }
            }
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .clickable(true, onClick = onTimeRemove),
            ) {
                Text(text = "-", modifier = Modifier.align(Alignment.Center), color = Color.White)
            }
        }
    }
}

/**
 * Draws a circular swatch in the top half and, when value is not the -1 default, the time text in
 * the bottom half.
 */
@Composable
private fun ColorTimeItem(
    modifier: Modifier,
    size: IntSize,
    color: Color,
    value: Int = -1,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
        ) {
            // The swatch side is the smaller of a fifth of the strip width and half its height,
            // each converted from px with convertPxToDp after integer division. For a 500x120 px
            // strip that is the converted min of 100 px and 60 px. The 6.dp padding comes before
            // clip, so the visible circle is smaller than that square.
            Box(
                modifier = Modifier
                    .width(
                        Dp(
                            min(
                                convertPxToDp((size.width / 5)).value,
                                convertPxToDp(size.height / 2).value
                            )
                        )
                    )
                    .height(
                        Dp(
                            min(
                                convertPxToDp((size.width / 5)).value,
                                convertPxToDp(size.height / 2).value
                            )
                        )
                    )
                    .padding(6.dp)
                    .clip(CircleShape)
                    .align(Alignment.Center)
                    .background(color),
            )
        }
        if (value != -1) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
            ) {
                // Shows tenths with one decimal: 25 gives 2.5 and 0 gives 0.0.
                Text(
                    text = "%.1f".format(value / 10.0f),
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White
                )
            }
        }
    }
}

/**
 * With count 1 this shows one gray swatch reading 0.0 and four "+" slots, with nothing selected.
 */
@Preview
@Composable
private fun LightHubDeviceLightPortPlayParamDetailContent_Preview(
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
    ) {
        PortColorTimeSettingContent(
            modifier = Modifier.fillMaxSize(),
            lightPortStatusCount = 1,
            timeList = listOf(0, 0, 0, 0, 0),
            onTimeChange = { _, new -> },
            timeItemSelectedIndex = 0,
            onItemSelected = { index -> },
            onItemLongClick = { index -> },
            colorList = listOf(Color.Gray, Color.Black, Color.Red, Color.Blue, Color.Cyan),
            addCount = {},
        )
    }
}
