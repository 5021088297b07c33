package com.ixtania.syrobot

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixtania.syrobot.api.UserApi
import com.ixtania.syrobot.bean.UserInfo
import com.ixtania.syrobot.data.FileConfig
import com.ixtania.syrobot.db.Mould
import com.ixtania.syrobot.db.MouldDB
import com.ixtania.syrobot.db.MouldDetails
import com.ixtania.syrobot.db.MouldProgram
import com.ixtania.syrobot.db.RemoteControl
import com.ixtania.syrobot.db.RemoteControlItemList
import com.ixtania.syrobot.db.SuitInfo
import com.ixtania.syrobot.net.HttpClient
import com.ixtania.syrobot.net.RequestModel
import com.ixtania.syrobot.net.Result
import com.ixtania.syrobot.util.common.Preference
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer
import java.io.File
import java.nio.file.Path
import kotlin.reflect.KClass

/**
 * Shared by the job tests: one server stand-in per Robolectric sandbox, a clean start, waits.
 * App singletons (Preference, LitePal, FileConfig, HttpClient) outlive a test inside a sandbox,
 * so tests read and write preferences through Preference and start with [fresh].
 */
object TestServer {
    private val data = Path.of("stubs/server/data")
    private var port = 0
    lateinit var server: StubServer
        private set

    /** Starts the stand-in once (before any request: retrofit is built once) and clears the state earlier tests left. */
    fun fresh(): StubServer {
        if (port == 0) {
            server = StubServer.start(0, data)
            port = server.port()
            HttpClient.baseUrl = "http://localhost:$port/"
            check(HttpClient.retrofit.baseUrl().toString() == HttpClient.baseUrl) { "retrofit was built before the stand-in" }
        }
        Preference.clearPreference()
        App.userInfo = null
        listOf(SuitInfo::class, MouldDetails::class, Mould::class, MouldProgram::class, RemoteControl::class,
            RemoteControlItemList::class, MouldDB::class).forEach { LitePal.deleteAll(it.java) }
        File(FileConfig.PATH_IMAGES).deleteRecursively()
        return server
    }

    /** Runs block with the stand-in stopped, then starts it again on the same port. */
    fun down(block: () -> Unit) {
        server.stop()
        try {
            block()
        } finally {
            server = StubServer.start(port, data)
        }
    }

    /** Signs in through the stand-in's code and login calls and stores the session as LoginActivity does. */
    fun signIn(email: String = "kid@example.com"): UserInfo {
        val api = HttpClient.create<UserApi>()
        api.getVerificationCode(RequestModel().addParams("account", email).build()).blockingFirst()
        val login = RequestModel().addParams("loginAccount", email).addParams("loginPassword", server.lastCode(email))
        val user = api.login(login.build()).blockingFirst().data
        var token by Preference.string("token")
        token = user.userToken
        App.userInfo = user
        return user
    }

    /** getUserInfo as sent with this token. */
    fun userInfo(token: String): Result<UserInfo> {
        var stored by Preference.string("token")
        stored = token
        return HttpClient.create<UserApi>().getUserInfo(RequestModel().build()).blockingFirst()
    }
}

inline fun <reified A : Activity> launch(intent: Intent? = null): A =
    Robolectric.buildActivity(A::class.java, intent).setup().get()

/** Runs the main looper until cond holds (replies come on OkHttp threads), at most 10 s. */
fun waitUntil(what: String = "condition", cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}

/** The next started activity of that class (others started meanwhile are passed over). */
fun waitStarted(cls: KClass<out Activity>): Intent {
    var intent: Intent? = null
    waitUntil("${cls.simpleName} started") {
        intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        intent?.component?.className == cls.java.name
    }
    return intent!!
}

/** Whether the view shows this picture of the stand-in's files (as Glide loads it from there). */
fun showsPicture(view: View, file: String) =
    ((view as ImageView).drawable as? BitmapDrawable)?.bitmap?.sameAs(BitmapFactory.decodeFile("stubs/server/data/files/$file")) == true

/** Taps the row at this adapter position, scrolling it into view first. */
fun tapItem(list: RecyclerView, position: Int) {
    list.scrollToPosition(position)
    ShadowLooper.idleMainLooper()
    list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}
