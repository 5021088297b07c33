/*
 * Shows a modal dialog with one caller-chosen image and a corner close icon, and composes it only
 * while `show` is true. `onDismissRequest` is an empty lambda, so a back press changes no state.
 * The caller learns of a close only through `onDismiss` from the icon tap.
 */
package com.ixtania.syrobot.feature.smart.view

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.ixtania.syrobot.R

@Composable
fun SmartConnectDialog(show: Boolean, onDismiss: () -> Unit, @DrawableRes imageResId: Int, modifier: Modifier) {
    // When `show` is false nothing is composed, so the caller must set `show` to false inside
    // `onDismiss` for the dialog to disappear.
    if (show) {
        Dialog(
            onDismissRequest = {  },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = false
            )
        ) {
            // The caller's modifier sets the box size. The image is centred and the close icon is
            // pinned to the top-right corner.
            Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
                // The 20dp top and end padding pulls the 300x218 image away from the top-right
                // corner, so the 40dp close icon overlaps only its corner.
                Image(
                    painter = painterResource(imageResId),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(top = 20.dp, end = 20.dp)
                        .width(300.dp)   // 设置为需要的宽度
                        .height(218.dp),  // 设置为需要的高度
                )
                // Rotating the add icon by 45 degrees turns its plus into a cross.
                Image(
                    painter = painterResource(R.drawable.jcbp_main_add),
                    contentDescription = "",
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(40.dp)
                        .rotate(45f)
                        .clickable(onClick = onDismiss)
                )
            }
        }
    }
}
