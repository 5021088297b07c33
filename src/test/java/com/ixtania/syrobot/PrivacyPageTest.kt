/*
 * Drives the privacy link on the login screen and checks which url the privacy WebView ends up
 * showing. The isFirst flag and the language preference are set before LoginActivity opens, so the
 * link's target depends on them. The test then plays the WebView client itself, calling
 * onLoadResource and onPageFinished by hand, and lets time pass to see whether the remote page
 * stays or the bundled asset replaces it.
 */
package com.ixtania.syrobot

import android.content.Intent
import com.ixtania.syrobot.BlePhone.pass
import com.ixtania.syrobot.BlePhone.tap
import com.ixtania.syrobot.feature.splash.PrivacyWebActivity
import com.ixtania.syrobot.feature.user.LoginActivity
import com.ixtania.syrobot.util.common.Preference
import com.ixtania.syrobot.widget.CustomWebView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The privacy page, remote with the page's language, and the bundled copy when loading fails. */
@RunWith(RobolectricTestRunner::class)
class PrivacyPageTest {
    @Test
    fun privacyLinkLoadsTheRemotePageThenTheBundledOneWhenItFails() {
        TestServer.fresh()
        var isFirst by Preference.boolean("isFirst")
        var language by Preference.string("com.miveria.base.LANGUAGE")
        isFirst = true
        // The value cn picks both the cn_p asset asserted below and the lang=cn query on the
        // remote url.
        language = "cn"
        val login = BlePhone.open<LoginActivity>(Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java))
        tap(login, R.id.tv4)
        val privacy = BlePhone.next<PrivacyWebActivity>(login)
        val local = "file:///android_asset/privacy/cn_p.html"
        assertEquals(local, privacy.intent.getStringExtra("localUrl"))
        val web = privacy.findViewById<CustomWebView>(R.id.webview).webView
        val remote = "https://vendor.example/privacy.html?lang=cn"
        assertEquals(remote, shadowOf(web).lastLoadedUrl)
        // a page that finishes within 3 s stays; one that does not gives way to the bundled copy
        val client = shadowOf(web).webViewClient
        client.onLoadResource(web, remote)
        client.onPageFinished(web, remote)
        // 3200 ms is past the 3 s limit, and because the page already finished, the remote url is
        // still the last one loaded.
        pass(3200)
        assertEquals(remote, shadowOf(web).lastLoadedUrl)
        client.onLoadResource(web, remote)
        pass(3200)
        assertEquals(local, shadowOf(web).lastLoadedUrl)
        // Opening the asset throws if no such file is packaged, so this proves the fallback url
        // names a real file.
        privacy.assets.open(local.removePrefix("file:///android_asset/")).close()
    }
}
