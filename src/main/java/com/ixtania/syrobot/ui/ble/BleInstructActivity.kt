/*
 * Web screen that keeps the display awake and shows its title bar, with DOM storage turned on for
 * the page.
 */
package com.ixtania.syrobot.ui.ble

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import com.ixtania.syrobot.base.BaseWebActivity

class BleInstructActivity : BaseWebActivity() {

    companion object {
        private const val TAG = "BleInstructActivity"
    }


    override fun onCreate(savedInstanceState: Bundle?) {

        // Set before super.onCreate, so the window keeps the screen on while this screen is
        // showing.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        super.onCreate(savedInstanceState)
        binding.titleBar.visibility = View.VISIBLE
        binding.webview.webView.settings.domStorageEnabled = true

    }

    private fun toast(text: String) {
        // runOnUiThread lets this be called from background threads too.
        runOnUiThread { Toast.makeText(this, text, Toast.LENGTH_SHORT).show() }
    }
}
