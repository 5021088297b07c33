/*
 * Draws the smart control screen as one full-size Box whose children stack in declaration order,
 * so each later child paints above the earlier ones. Two LaunchedEffects turn the view model's
 * control mode, skin and speed-change status into drawable ids kept in local state, where 0 stands
 * for "draw nothing". The mode selector updates the mode and then sends a Stop action.
 * Mode-specific content is chosen by comparing controlMode. A skin popup, opened by the skin
 * button, writes the chosen skin back to the view model, and both effects list skin as a key.
 */
package com.ixtania.syrobot.feature.smart.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixtania.syrobot.R
import com.ixtania.syrobot.feature.smart.model.SmartSkin
import com.ixtania.syrobot.feature.smart.model.SmartViewModel
import com.ixtania.syrobot.feature.smart.model.SpeedChangeStatus

@Composable
fun SmartMainScreen(
    viewModel: SmartViewModel,
    modifier: Modifier = Modifier.fillMaxSize(),
    onBackClick: () -> Unit,
    onProgramClick: () -> Unit
) {
    val context = LocalContext.current
    // Local UI state that lives only in this composition. The skin button toggles it, and tapping
    // the scrim or any skin chip clears it.
    var showSkinDialog by remember {
        mutableStateOf(false)
    }

    // Starts at 0, so until the effect below first runs the background layer is transparent and
    // only its black fill shows.
    var bgRes by remember { mutableStateOf(0) }

    // The block restarts when controlMode or skin differs from the value seen in the previous
    // composition, and it writes the result into bgRes.
    LaunchedEffect(viewModel.controlMode, viewModel.skin) {
        bgRes = when(viewModel.controlMode){
            // Line mode ignores the skin. For example, Mode_Line with YELLOW still gives
            // smart_bg_line.
            SmartControlMode.Mode_Line -> {
                R.drawable.smart_bg_line
            }else -> {
                // This when is used as a value and has no else branch, so it must cover every
                // SmartSkin value. A new skin will not compile until it gets a branch here and in
                // the speed mapping below.
                when(viewModel.skin){
                    SmartSkin.RED -> {
                        R.drawable.smart_bg_red
                    }
                    SmartSkin.BLUE -> {
                        R.drawable.smart_bg_blue
                    }
                    SmartSkin.YELLOW -> {
                        R.drawable.smart_bg_yellow
                    }
                }
            }
        }
    }

    // Drawable id for the speed-change overlay. As with bgRes, 0 means no overlay.
    var speedChangeRes by remember { mutableStateOf(0) }

    // Skin is a key as well as the status, because every non-None speed image comes in a separate
    // colour for each skin.
    LaunchedEffect(viewModel.controlMode, viewModel.speedChangeChangeStatus, viewModel.skin) {
        speedChangeRes = when(viewModel.controlMode){
            SmartControlMode.Mode_Line -> {
                // Line mode shows no speed overlay. The 0 makes the overlay layer fall back to a
                // transparent painter.
                0
            }else -> {
                when(viewModel.skin){
                    SmartSkin.RED -> {
                        when(viewModel.speedChangeChangeStatus){
                            // None maps to the shared smart_speed_normal for every skin. Other
                            // statuses pick the skin's own image, so BLUE with Down gives
                            // smart_speed_down_blue and RED with UpDown gives
                            // smart_speed_up_down_red.
                            SpeedChangeStatus.None -> {
                                R.drawable.smart_speed_normal
                            }
                            SpeedChangeStatus.Up -> {
                                R.drawable.smart_speed_up_red
                            }
                            SpeedChangeStatus.Down -> {
                                R.drawable.smart_speed_down_red
                            }
                            SpeedChangeStatus.UpDown -> {
                                R.drawable.smart_speed_up_down_red
                            }
                        }
                    }
                    SmartSkin.BLUE -> {
                        when(viewModel.speedChangeChangeStatus){
                            SpeedChangeStatus.None -> {
                                R.drawable.smart_speed_normal
                            }
                            SpeedChangeStatus.Up -> {
                                R.drawable.smart_speed_up_blue
                            }
                            SpeedChangeStatus.Down -> {
                                R.drawable.smart_speed_down_blue
                            }
                            SpeedChangeStatus.UpDown -> {
                                R.drawable.smart_speed_up_down_blue
                            }
                        }
                    }
                    SmartSkin.YELLOW -> {
                        when(viewModel.speedChangeChangeStatus){
                            SpeedChangeStatus.None -> {
                                R.drawable.smart_speed_normal
                            }
                            SpeedChangeStatus.Up -> {
                                R.drawable.smart_speed_up_yellow
                            }
                            SpeedChangeStatus.Down -> {
                                R.drawable.smart_speed_down_yellow
                            }
                            SpeedChangeStatus.UpDown -> {
                                R.drawable.smart_speed_up_down_yellow
                            }
                        }
                    }
                }
            }
        }
    }

    // The order of the children below sets which layers cover which: background, overlay, logo,
    // buttons, mode content, popup, skin button, list.
    Box(
        modifier = modifier
    ) {
        // 0 is never a valid resource id, so painterResource is only called once a real id has
        // been set. The immediately invoked lambda just returns bgRes.
        Image(
            painter = if(bgRes==0){ ColorPainter(Color.Transparent) } else{painterResource(id = {bgRes}())},
            contentDescription = "",
            contentScale = ContentScale.FillBounds,
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black))


        // Stretched over the whole screen on top of the background, so the speed image sits in the
        // same frame as the background.
        Image(
            painter = if(speedChangeRes==0){ ColorPainter(Color.Transparent) } else{painterResource(id = {speedChangeRes}())},
            contentDescription = "",
            contentScale = ContentScale.FillBounds,
            modifier = Modifier.fillMaxSize())


        // Logo fixed to the bottom centre, lifted 30dp from the edge.
        Image(painter = painterResource(id = R.drawable.smart_cada_logo),
            contentDescription = "",
            modifier = Modifier
                .padding(bottom = 30.dp)
                .width(80.dp)
                .height(25.dp)
                .align(Alignment.BottomCenter))


        // Back button in the top-left corner. It only reports the tap through onBackClick, and
        // navigation is left to the caller.
        Image(
            painter = painterResource(id = R.drawable.setting_back),
            contentDescription = "",
            contentScale = ContentScale.FillBounds,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 32.dp, top = 12.dp)
                .size(40.dp)
                .clickable {
                    onBackClick()
                })

        // Program button at the top-right, 36dp from the edge. The skin button, declared further
        // down, sits further left at 100dp.
        Image(
            painter = painterResource(id = R.drawable.smart_program),
            contentDescription = "",
            contentScale = ContentScale.FillBounds,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 12.dp, end = 36.dp)
                .size(40.dp)
                .clickable {
                    onProgramClick()
                })
        // The mode selector is 391x86dp at the top centre. On a pick it stores the new mode first
        // and then sends Stop, so the Stop is handled with the new mode already in place.
        SmartControlMode(
            Modifier
                .align(Alignment.TopCenter)
                .height(86.dp)
                .width(391.dp), viewModel.controlMode, {
                viewModel.updateControlMode(it)
                viewModel.handleControlAction(SmartViewModel.ControlAction.Stop)
            }
        )


        // The speed panel appears in every mode except line mode. Its two callbacks pass the
        // panel's argument straight to the level-down and level-up methods.
        if(viewModel.controlMode != SmartControlMode.Mode_Line){
            SmartControlContentRcG(viewModel.speed, viewModel.forward, viewModel.speedLevel,{
                viewModel.changeSpeedLevelDown(it)
            }, {
                viewModel.changeSpeedLevelUp(it)
            })
        }

        // Each mode's content is drawn only while controlMode equals that mode. The three checks
        // are independent ifs, not an else chain.
        if (viewModel.controlMode == SmartControlMode.Mode_RC) {
            SmartControlContentRC(viewModel, Modifier.fillMaxSize())
        }
        if (viewModel.controlMode == SmartControlMode.Mode_gyroscope) {
            // Gyroscope content gets the skin and the sensor readings as plain values rather than
            // the whole view model.
            SmartControlContentG(viewModel.skin, Modifier.fillMaxSize(), viewModel.sensorX, viewModel.sensorY)
        }
        if (viewModel.controlMode == SmartControlMode.Mode_Line) {
            SmartControlContentL(viewModel, Modifier.fillMaxSize())
        }

        // Declared after the mode content so the popup and its scrim cover it. The scrim's
        // clickable has no indication, and a tap on it only closes the popup.
        if(showSkinDialog){
            Box(modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.1f))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {
                        showSkinDialog = false
                    }
                )){
                // Panel pinned near the top-right corner, below the row of buttons.
                Box(modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 56.dp, end = 37.dp)
                    .width(166.dp)
                    .height(56.dp)){
                    Image(
                        painter = painterResource(id = R.drawable.smart_skin_tips_bg),
                        contentDescription = "",
                        contentScale = ContentScale.FillBounds,
                        modifier = Modifier.fillMaxSize())
                    // Each chip shows its "chosen" image when it matches the current skin. Tapping
                    // a chip sets viewModel.skin, which is a key of both effects above, and closes
                    // the popup.
                    Image(
                        painter = painterResource(id = if(viewModel.skin == SmartSkin.BLUE){R.drawable.smart_skin_tips_blue_chosen}else{R.drawable.smart_skin_tips_blue}),
                        contentDescription = "",
                        contentScale = ContentScale.FillBounds,
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .padding(start = 16.dp)
                            .size(35.dp)
                            .clickable {
                                viewModel.skin = SmartSkin.BLUE
                                showSkinDialog = false
                            })
                    Image(
                        painter = painterResource(id = if(viewModel.skin == SmartSkin.RED){R.drawable.smart_skin_tips_red_chosen}else{R.drawable.smart_skin_tips_red}),
                        contentDescription = "",
                        contentScale = ContentScale.FillBounds,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(35.dp)
                            .clickable {
                                viewModel.skin = SmartSkin.RED
                                showSkinDialog = false
                            })
                    Image(
                        painter = painterResource(id = if(viewModel.skin == SmartSkin.YELLOW){R.drawable.smart_skin_tips_yellow_chosem}else{R.drawable.smart_skin_tips_yellow}),
                        contentDescription = "",
                        contentScale = ContentScale.FillBounds,
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .padding(end = 16.dp)
                            .size(35.dp)
                            .clickable {
                                viewModel.skin = SmartSkin.YELLOW
                                showSkinDialog = false
                            })
                }
            }
        }
        // Declared after the popup so it draws above the scrim. While the popup is open, a tap
        // here reaches this button and toggles the popup shut.
        Image(painter = painterResource(id = R.drawable.smart_skin),
            contentDescription = "",
            contentScale = ContentScale.FillBounds,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 12.dp, end = 100.dp)
                .size(40.dp)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {
                        showSkinDialog = !showSkinDialog
                    }
                ))


        // Centred list with one Text per deviceList entry, read by index. It is the last child, so
        // it draws above everything else.
        Box(modifier = Modifier.align(Alignment.Center)) {
            LazyColumn {
                items(viewModel.deviceList.size) {
                    Text("Item ${viewModel.deviceList[it]}")
                }
            }
        }
    }

}


/**
 * The preview builds a fresh SmartViewModel with empty callbacks and uses the default full-size
 * modifier.
 */
@Preview
@Composable
fun SmartMainScreen_Preview(){
    SmartMainScreen(SmartViewModel(), onBackClick = {

    }, onProgramClick = {

    })
}
