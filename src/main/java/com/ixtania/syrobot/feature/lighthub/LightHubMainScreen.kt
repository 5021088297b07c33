/*
 * Builds the light hub screen from stacked layers: a full-screen background image, a back button
 * pinned top-left, and a column that splits the remaining height between a device list and a
 * settings panel. The settings panel gets its state from the view model (port, type, times,
 * colors, brightness and chosen item) and reports every edit back through view model methods, so
 * the panel itself holds none of this state. The preview wires the screen to a freshly constructed
 * view model.
 */
package com.ixtania.syrobot.feature.lighthub

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ixtania.syrobot.R
import com.ixtania.syrobot.feature.lighthub.model.LightHubViewModel
import com.ixtania.syrobot.feature.lighthub.view.DeviceListContent
import com.ixtania.syrobot.feature.lighthub.view.DeviceSettingContent

/**
 * The caller supplies the outer modifier, which sizes the whole Box, and owns the navigation that
 * onBackClick triggers.
 */
@Composable
fun LightHubMainScreen(
    modifier: Modifier,
    onBackClick: () -> Unit,
    viewModel: LightHubViewModel
) {
    // Box draws its children in declaration order, so the background must come first; moving it
    // later would cover the button and the content.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // FillBounds stretches the image to the screen's exact size without keeping its aspect
        // ratio, so it can look distorted on other screen shapes.
        Image(
            painter = painterResource(id = R.drawable.splash_bg),
            contentDescription = "",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )

        // Clickable comes after padding and size in the chain, so only the 40dp image responds to
        // taps, not the padded margin around it.
        Image(
            painter = painterResource(id = R.drawable.setting_back),
            contentDescription = "",
            modifier = Modifier
                .padding(start = 32.dp, top = 12.dp)
                .size(40.dp)
                .align(Alignment.TopStart)
                .clickable(onClick = onBackClick),
            contentScale = ContentScale.FillBounds
        )
        
        // Weights 2f and 3f split the column's height in a 2:3 ratio, so 500dp of height gives the
        // device list 200dp and the settings panel 300dp.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(60.dp, 0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            //Device list
            DeviceListContent(
                modifier = Modifier
                    .weight(2f)
                    .fillMaxWidth()
                    .padding(0.dp, 3.dp)
            )

            //Main content, including time sequency edit and params setting
            DeviceSettingContent(
                modifier = Modifier
                    .weight(3f)
                    .fillMaxWidth(),
                portIndex = viewModel.portSelectedIndex,
                onPortSelected = viewModel::chosenPort,
                typeIndex = viewModel.portType,
                onTypeSelected = viewModel::chosenPortType,
                sendCommand = viewModel::setLightPortParam,
                timeIndex = viewModel.portColorCount,
                timeList = viewModel.portTimeList,
                onTimeChange = viewModel::updateTimeAtIndex,
                colorList = viewModel.portColorList,
                color = viewModel.portParamChosenColor,
                onColorChange = { color ->
                    viewModel.updateColorAtIndex(color = color)
                },
                brightness = viewModel.portParamChosenColorBrightness,
                onBrightnessChange = { brightness ->
                    viewModel.updateBrightnessAtIndex(brightness = brightness)
                },
                itemIndex = viewModel.portParamChosenIndex,
                onItemLongClick = viewModel::subtractCount,
                onTimeItemSelected = viewModel::updatePortParamChosen,
                addCount = viewModel::addCount
            )
        }

    }
}

@Preview(showBackground = true)
@Composable
fun LightHubMainScreen_Preview() {
    // The view model is built with no arguments, so the preview shows whatever starting state that
    // constructor produces.
    LightHubMainScreen(
        modifier = Modifier.fillMaxSize(),
        onBackClick = {},
        viewModel = LightHubViewModel()
    )
}
