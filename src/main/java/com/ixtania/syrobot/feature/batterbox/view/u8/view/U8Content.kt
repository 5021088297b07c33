/*
 * Builds the full-screen U8 control screen as layered images on a black background: a back button,
 * a top bar from U8CommonTop and a logo, then the RC content and battery readout. The root Box
 * reports its measured size through onSizeChanged into bgSize. A LaunchedEffect turns that size
 * into contentVisibility, so the inner content only appears after layout, and the same size is
 * passed to U8ContentRC and U8ConnectContent. While viewModel.u8ConnectStep is anything other than
 * NOT_SHOW, a dimmed overlay blocks touches and the connect dialog fades in above it. The finish
 * callback is wired to the back buttons, and nextClick and resetClick are only passed on to the
 * dialog.
 */
package com.ixtania.syrobot.feature.batterbox.view.u8.view

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.ixtania.syrobot.R
import com.ixtania.syrobot.feature.batterbox.view.u8.model.U8ConnectStep
import com.ixtania.syrobot.feature.batterbox.view.u8.model.U8ViewModel
import com.ixtania.syrobot.feature.batterbox.view.u8.view.rc.U8ContentRC
import kotlin.math.abs

@Composable
fun U8Content(modifier: Modifier = Modifier, viewModel: U8ViewModel, finish:()->Unit,
              nextClick:()->Unit,resetClick:()->Unit) {

    // Starts false, so U8ContentRC and the battery are not composed until the root Box has a
    // measured height above zero.
    var contentVisibility by remember { mutableStateOf(false) }
    // Holds the size of the root Box after system-bar padding, and stays IntSize.Zero until the
    // first layout pass.
    var bgSize by remember { mutableStateOf(IntSize.Zero) }

    // Re-runs whenever bgSize changes. A later height of 0 would set contentVisibility back to
    // false and hide the content again.
    LaunchedEffect(bgSize) {
        contentVisibility = bgSize.height > 0
    }

    // Children draw in declaration order, so later ones sit on top. The touch-blocking overlay and
    // the connect dialog are declared last, so they cover everything else.
    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(WindowInsets.systemBars.asPaddingValues())
            .background(Color.Black)
            .onSizeChanged { bgSize = it }) {

        Image(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            painter = painterResource(id = R.drawable.u8_bg),
            contentDescription = "",
            contentScale = ContentScale.FillBounds
        )
        Image(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 32.dp, top = 12.dp)
                .size(40.dp)
                .clickable { finish.invoke() },
            painter = painterResource(id = R.drawable.smart_back),
            contentDescription = "",
            contentScale = ContentScale.FillBounds
        )
        Image(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxHeight(),
            painter = painterResource(id = R.drawable.u8_bg_center),
            contentDescription = "",
            contentScale = ContentScale.FillBounds
        )
        // showOk is true only when no connect step is showing, and _showP is true only while speed
        // is zero.
        U8CommonTop(
            showOk = viewModel.u8ConnectStep == U8ConnectStep.NOT_SHOW,
            _showP = abs(viewModel.speed) == 0)
        Image(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 12.dp, end = 16.dp)
                .width(30.dp),
            painter = painterResource(id = R.drawable.u9_logo),
            contentDescription = "",
            contentScale = ContentScale.FillWidth
        )
        // Keeps U8ContentRC from receiving a zero bgSize before the first measurement.
        if (contentVisibility) {
            U8ContentRC(bgSize, viewModel)

            //电量
            if (viewModel.u8ConnectStep == U8ConnectStep.NOT_SHOW){
                // The battery shows only while no connect step is showing, anchored 20 dp above
                // the bottom center, using bleMinBattery.
                U8Battery(
                    modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 20.dp),
                    battery = viewModel.bleMinBattery
                )
            }
        }
        //触摸阻拦
        if (viewModel.u8ConnectStep != U8ConnectStep.NOT_SHOW){
            // The overlay is 70 percent black, and its empty onClick with null indication consumes
            // taps without a ripple, so controls beneath it cannot be pressed.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.7f))
                    .clickable(
                        indication = null,
                        interactionSource = remember { MutableInteractionSource() },
                        onClick = {}
                    )) {
                // Repeats the back button inside the overlay because the first one is covered
                // there; it keeps finish reachable during connection.
                Image(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(start = 32.dp, top = 12.dp)
                        .size(40.dp)
                        .clickable(
                            indication = null,
                            interactionSource = remember { MutableInteractionSource() },
                            onClick = { finish.invoke() }),
                    painter = painterResource(id = R.drawable.smart_back),
                    contentDescription = "",
                    contentScale = ContentScale.FillBounds
                )
            }
        }
        //连接弹窗
        AnimatedVisibility(visible = viewModel.u8ConnectStep != U8ConnectStep.NOT_SHOW,
            enter = fadeIn(tween(800)),exit = fadeOut(tween(500)))
            {
                // Fades in over 800 ms and out over 500 ms. During the fade-out it stays composed
                // even though u8ConnectStep is already NOT_SHOW, while the overlay Box is removed
                // at once.
                U8ConnectContent(viewModel,bgSize,nextClick,resetClick)
            }
        }
    }
