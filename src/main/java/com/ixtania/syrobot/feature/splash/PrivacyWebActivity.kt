/*
 * Web screen for the privacy pages; all of its behavior comes from BaseWebActivity.
 */
package com.ixtania.syrobot.feature.splash

import android.os.Bundle
import com.ixtania.syrobot.base.BaseWebActivity

class PrivacyWebActivity : BaseWebActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
