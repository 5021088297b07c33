/*
 * Draws a voice icon and a light icon side by side, each showing its on or off image and calling
 * back to the caller when tapped. It keeps no state of its own: the caller owns both flags. An
 * icon changes only when the caller recomposes with a new value.
 */
package com.ixtania.syrobot.feature.batterbox.view.u9.view.rc

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ixtania.syrobot.R

/**
 * Each click only invokes the given callback, so an icon stays the same if the caller does not
 * update the matching flag.
 */
@Composable
fun U9RCVoiceLight(
  modifier: Modifier,
  isVoiceOn: Boolean,
  isLightOn: Boolean,
  toggleVoice: () -> Unit,
  onLightClick: () -> Unit,
) {
  Row(
    modifier = modifier,
    horizontalArrangement = Arrangement.Center,
    verticalAlignment = Alignment.Top
  ) {
    // Clickable icons without a press indication
    Image(
      painter = painterResource(id = if (isVoiceOn) R.drawable.u9_voice_on else R.drawable.u9_voice_off),
      contentDescription = "",
      modifier = Modifier
        .size(50.dp)
        .clickable(
          interactionSource = remember { MutableInteractionSource() },
          indication = null,
          onClick = { toggleVoice() }
        ),
      contentScale = ContentScale.FillBounds
    )
    // Fixed 26dp gap between the two 50dp icons makes the content 126dp wide.
    Spacer(modifier = Modifier.width(26.dp))
    // The light icon uses the same 50dp clickable setup as the voice icon, with its own remembered
    // interaction source.
    Image(
      painter = painterResource(id = if (isLightOn) R.drawable.u9_light_on else R.drawable.u9_light_off),
      contentDescription = "",
      modifier = Modifier
        .size(50.dp)
        .clickable(
          interactionSource = remember { MutableInteractionSource() },
          indication = null,
          onClick = { onLightClick() }
        ),
      contentScale = ContentScale.FillBounds
    )
  }
}
