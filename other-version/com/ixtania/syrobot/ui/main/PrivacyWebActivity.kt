/*
 * Web screen for privacy pages that adds no behaviour to BaseWebActivity.
 */
package com.ixtania.syrobot.ui.main

import android.os.Bundle

import com.ixtania.syrobot.mvp.BaseWebActivity

class PrivacyWebActivity : BaseWebActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
