/*
 * Drives the account screens under Robolectric against TestServer: each test starts with
 * TestServer.fresh(), launches an activity, types into fields and taps buttons through the View
 * helpers, then checks toasts, the stored Preference values, App.userInfo and what TestServer
 * reports for a token. Tests that need a signed-in user call TestServer.signIn() before opening
 * any screen, and waitUntil or waitStarted let the asynchronous requests finish before asserting.
 */
package com.ixtania.syrobot

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtania.syrobot.db.MouldDB
import com.ixtania.syrobot.feature.setting.AccountActivity
import com.ixtania.syrobot.feature.setting.SettingActivity
import com.ixtania.syrobot.feature.splash.RemoveWebActivity
import com.ixtania.syrobot.feature.suit.view.SuitListActivityNew
import com.ixtania.syrobot.feature.user.AreaListActivity
import com.ixtania.syrobot.feature.user.AreaListAdapter
import com.ixtania.syrobot.feature.user.LoginActivity
import com.ixtania.syrobot.util.common.Preference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.litepal.extension.findAll
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Logging in, editing the profile, logging out, deleting the account; the area list. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Delegated to Preference, so assigning here writes the stored value the app reads, and
     * reading sees what the app wrote.
     */
    private var token by Preference.string("token")
    private var isFirst by Preference.boolean("isFirst")
    private var suitId by Preference.string("suitId")

    private fun login(): LoginActivity {
        // Set before launch so LoginActivity opens in its first-run state; launch takes its
        // activity type from the return type.
        isFirst = true
        return launch()
    }

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun View.tap(id: Int) = findViewById<View>(id).performClick()

    /** SettingActivity's account tab, as the suit list's settings icon opens it. */
    private fun accountTab(): View {
        val settings = launch<SettingActivity>()
        settings.findViewById<View>(R.id.btn_account).performClick()
        // Runs pending main-looper work so the account tab is on screen before the caller looks up
        // its views.
        ShadowLooper.idleMainLooper()
        return settings.window.decorView
    }

    @Test
    fun emailCodeLogsInAndOpensSuitList() {
        // Kept so the code the server issued for this address can be typed in.
        val server = TestServer.fresh()
        val screen = login().window.decorView
        screen.type(R.id.edit_phone, "kid@example.com")
        screen.tap(R.id.btn_code)
        // A disabled code button is taken as the sign the request went out; only then is the code
        // read from the server.
        waitUntil("code sent") { !screen.findViewById<View>(R.id.btn_code).isEnabled }
        screen.type(R.id.edit_code, server.lastCode("kid@example.com"))
        screen.tap(R.id.btn_login)
        waitStarted(SuitListActivityNew::class)
        assertEquals("kid@example.com", App.userInfo!!.userEmail)
        assertEquals(App.userInfo!!.userToken, token)
        // The stored token must be the one the server now accepts.
        assertEquals(200, TestServer.userInfo(token).errorCode)
    }

    @Test
    fun badAddressAndEmptyCodeAreRefused() {
        TestServer.fresh()
        val login = login()
        val screen = login.window.decorView
        // An address without @ is refused before any request, and the field stays editable.
        screen.type(R.id.edit_phone, "kid.example.com")
        screen.tap(R.id.btn_code)
        assertTrue(ShadowToast.showedToast(login.getString(R.string.email_error)))
        assertTrue(screen.findViewById<View>(R.id.edit_phone).isEnabled)
        screen.tap(R.id.btn_login)
        assertTrue(ShadowToast.showedToast(login.getString(R.string.input_Verification_code)))
        // Nothing was stored: the token reads as an empty string.
        assertEquals("", token)
    }

    @Test
    fun touristEntersWithoutAToken() {
        TestServer.fresh()
        login().window.decorView.tap(R.id.txt_tourist)
        waitStarted(SuitListActivityNew::class)
        assertEquals("888888", App.userInfo!!.userId)
        assertEquals("", token)
    }

    @Test
    fun editedProfileIsSavedAndShownOnTheAccountTab() {
        TestServer.fresh()
        val user = TestServer.signIn()
        // Opened before the edit so the tab's nickname can be checked after the edit screen
        // finishes.
        val tab = accountTab()
        tab.tap(R.id.iv_edit)
        // Builds the edit screen from what waitStarted returns once the tab has started
        // AccountActivity.
        val edit = launch<AccountActivity>(waitStarted(AccountActivity::class))
        val screen = edit.window.decorView
        screen.type(R.id.et_nickname, "")
        screen.tap(R.id.rb_girl)
        screen.tap(R.id.iv_confirm)
        assertTrue(ShadowToast.showedToast(edit.getString(R.string.edit_nickname_null)))
        assertEquals("0", App.userInfo!!.sex) // refused: the edit is not the app's user yet
        Thread.sleep(850) // the confirm button drops taps within 800 ms
        screen.type(R.id.et_nickname, "Robo")
        screen.tap(R.id.iv_confirm)
        // The screen finishing is taken as the save having gone through.
        waitUntil("profile saved") { edit.isFinishing }
        assertTrue(ShadowToast.showedToast(edit.getString(R.string.update_succeed)))
        assertTrue(tab.findViewById<TextView>(R.id.tv_nickname).text.contains("Robo"))
        val saved = TestServer.userInfo(user.userToken).data
        // Picking rb_girl is expected to reach the server as sex "2"; both fields are compared in
        // one assertion.
        assertEquals("Robo" to "2", saved.nickName to saved.sex)
    }

    @Test
    fun logoutClearsLocalStateAndOpensLogin() {
        TestServer.fresh()
        val user = TestServer.signIn()
        suitId = "1001"
        // Seeds a suit id and one MouldDB row so logout can be seen clearing them.
        MouldDB().apply { userId = user.userId; mouldId = "100101" }.save()
        accountTab().tap(R.id.btn_exit)
        // Logout asks for confirmation in a SweetAlert dialog; its confirm button is clicked
        // directly.
        ShadowDialog.getLatestDialog().findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()
        waitStarted(LoginActivity::class)
        assertEquals("" to "", token to suitId)
        assertTrue(LitePal.findAll<MouldDB>().isEmpty())
        // The old token is no longer accepted by the server.
        assertEquals(401, TestServer.userInfo(user.userToken).errorCode)
    }

    @Test
    fun removingTheAccountBlanksTheProfileThenLogsOut() {
        TestServer.fresh()
        val user = TestServer.signIn()
        accountTab().tap(R.id.btn_remove)
        // RemoveWebActivity has its own remove button, which this taps.
        launch<RemoveWebActivity>(waitStarted(RemoveWebActivity::class)).window.decorView.tap(R.id.btn_remove)
        waitStarted(LoginActivity::class)
        assertEquals("", token)
        assertEquals(401, TestServer.userInfo(user.userToken).errorCode)
        // A new sign-in afterwards shows the profile fields reset, checked through the birthday.
        assertEquals("2010-01-01", TestServer.signIn().birthday)
    }

    /** Nothing opens AreaListActivity; built directly, it lists getAreas sorted, or area.json when that fails. */
    @Test
    fun areaListComesFromServerOrAssets() {
        TestServer.fresh()
        // Each call builds a new AreaListActivity and returns a lambda that reads the adapter's
        // current English names, so waitUntil can poll it while loading finishes.
        fun names() = (launch<AreaListActivity>().findViewById<RecyclerView>(R.id.recyclerView).adapter as AreaListAdapter)
            .let { areas -> { areas.data.map { it.nameEn } } }
        val server = names()
        waitUntil("server areas") { server() == listOf("China", "Germany", "United Kingdom", "United States") }
        TestServer.down {
            val assets = names()
            // Inside TestServer.down, the list is expected to come from the asset, which holds
            // seven areas.
            waitUntil("asset areas") { assets().size == 7 }
        }
    }
}
