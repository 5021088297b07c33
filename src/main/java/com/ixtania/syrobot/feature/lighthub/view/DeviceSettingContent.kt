/*
 * Lays out the light hub device settings screen without holding any state: every value shown comes
 * in as a parameter, and every callback is passed unchanged to a child section. The left two
 * thirds of the width stack the port list above a row with the port settings and the preview
 * button. The right third holds the color and brightness controls. Changes only flow up through
 * the callbacks, so the caller must pass new values back for the screen to change.
 */
package com.ixtania.syrobot.feature.lighthub.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 设备设置页按区域拆成多段内容。
 *
 * 这里负责把不同区域按布局拼起来。
 */
@Composable
fun DeviceSettingContent(
	modifier: Modifier,
	portIndex: Int,
	onPortSelected: (deviceIndex: Int) -> Unit,
	typeIndex: Int, onTypeSelected: (index: Int) -> Unit,
	sendCommand: () -> Unit,
	timeIndex: Int, timeList: List<Int>, onTimeChange: (index: Int, time: Int) -> Unit,
	colorList: List<Color>,
	color: Color,
	onColorChange: (color: Color) -> Unit,
	brightness: Int,
	onBrightnessChange: (brightness: Int) -> Unit,
	itemIndex: Int,
	onItemLongClick: (index: Int) -> Unit,
	onTimeItemSelected: (index: Int) -> Unit,
	addCount: () -> Unit,
) {
	Row(
		modifier = modifier,
	) {
		Column(
			modifier = Modifier.fillMaxHeight().weight(2f)
		) {
			// Weights 1 and 2 give the port list one third of the column's height and the settings
			// row two thirds.
			PortListContent(
				modifier = Modifier.weight(1f).fillMaxWidth()
					.padding(bottom = 3.dp),
				selectedIndex = portIndex,
				onItemSelected = onPortSelected,
			)
			Row(
				modifier = Modifier.weight(2f).fillMaxWidth()
			) {
				// With weights 4 and 1, this section gets four fifths of the row width left after
				// the 1 dp spacer. The itemIndex argument is passed on here as timeItemIndex.
				DevicePortSettingContent(
					modifier = Modifier.weight(4f).fillMaxHeight(),
					portType = typeIndex,
					onItemSelected = onTypeSelected,
					timeIndex = timeIndex,
					timeList = timeList,
					onTimeChange = onTimeChange,
					timeItemIndex = itemIndex,
					onTimeItemSelected = onTimeItemSelected,
					onItemLongClick = onItemLongClick,
					colorList = colorList,
					addCount = addCount
				)
				Spacer(
					modifier = Modifier.width(1.dp)
				)
				SendCommandContent(
					modifier = Modifier.weight(1f).fillMaxHeight(),
					click = sendCommand,
				)
			}
		}
		// The padding comes after weight, so it insets the content inside its one-third share.
		ColorSettingContent(
			modifier = Modifier.fillMaxHeight().weight(1f).padding(6.dp),
			color = color,
			onColorChange = onColorChange,
			deviceColorBrightness = brightness,
			onBrightnessChange = onBrightnessChange,
		)
	}
}

/**
 * 右侧动作按钮区只负责触发“预览”这一个操作。
 */
@Composable
private fun SendCommandContent(
	modifier: Modifier,
	click: () -> Unit,
) {
	// Clip comes before background and clickable, so the white fill and the press feedback both
	// follow the rounded corners.
	Box(
		modifier = modifier.clip(RoundedCornerShape(24.dp)).background(Color.White)
			.clickable(onClick = { click() }),
	) {
		Text(
			text = "预览",
			modifier = Modifier.align(Alignment.Center)
		)
	}
}
