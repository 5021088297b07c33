/*
 * Checks the model list of suit 1001 against the test server. Picking a model downloads its detail
 * into LitePal and its step pictures into a folder named after the model and its id. A second tap
 * then opens the instructions, and a download left unfinished completes on a later tap. With the
 * server down, the list is built from the LitePal cache. The companion helpers are shared with
 * ModelTest, whose step test starts from a downloaded Rover.
 */
package com.ixtania.syrobot

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtania.syrobot.data.FileConfig
import com.ixtania.syrobot.db.MouldDetails
import com.ixtania.syrobot.db.MouldProgram
import com.ixtania.syrobot.db.RemoteControl
import com.ixtania.syrobot.db.RemoteControlItemList
import com.ixtania.syrobot.feature.common.InstructActivity
import com.ixtania.syrobot.feature.mould.MouldListActivity
import com.ixtania.syrobot.feature.mould.MouldListAdapter
import com.ixtania.syrobot.util.common.Preference
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.litepal.extension.findAll
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** The chosen suit's model list and a model's step pictures. */
@RunWith(RobolectricTestRunner::class)
class ModelListTest {
    /**
     * Preference-backed; the model list shows the models of the suit id stored here.
     */
    private var suitId by Preference.string("suitId")

    companion object {
        // Launches a new MouldListActivity on each call and returns its RecyclerView.
        fun models(): RecyclerView = launch<MouldListActivity>().findViewById(R.id.recyclerView)

        /** Suit 1001's model list, where a tap on Rover has downloaded its detail and its 4 step pictures. */
        fun downloadRover(): RecyclerView {
            val list = models()
            // The suit's list has two models, Rover first and Crane second.
            waitUntil("model list") { list.adapter!!.itemCount == 2 }
            tapItem(list, 0) // Rover: 4 steps, 1 program, 1 remote of 6 items
            val rover = (list.adapter as MouldListAdapter).data[0]
            val folder = File(FileConfig.PATH_IMAGES + "Rover100101")
            // Waits on three conditions together: the remote items are saved, the item's
            // isDownStart flag is off, and Rover100101 holds exactly 4 files.
            waitUntil("detail saved, 4 step pictures") {
                LitePal.findAll<RemoteControlItemList>().isNotEmpty() && !rover.isDownStart && folder.list()?.size == 4
            }
            // Lets the adapter's last update reach the view holders before callers read a row's
            // text.
            ShadowLooper.idleMainLooper()
            return list
        }
    }

    @Test
    fun newModelDownloadsItsDetailAndStepPicturesThenOpensInstructions() {
        TestServer.fresh()
        suitId = "1001"
        val list = downloadRover()
        // The row's progress text ends at 100% once every picture is in.
        assertEquals("100%", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_down).text)
        assertEquals(listOf(1, 1, 6), listOf(LitePal.findAll<MouldProgram>().size, LitePal.findAll<RemoteControl>().size,
            LitePal.findAll<RemoteControlItemList>().size))
        // With the model already downloaded, the same tap opens the instructions with the model's
        // id.
        tapItem(list, 0)
        assertEquals("100101", waitStarted(InstructActivity::class).getStringExtra("id"))
    }

    @Test
    fun aModelLeftMidDownloadForAnotherGetsAllItsPicturesOnTheNextTap() {
        TestServer.fresh()
        suitId = "1001"
        val list = models()
        waitUntil("model list") { list.adapter!!.itemCount == 2 }
        val (rover, crane) = (list.adapter as MouldListAdapter).data
        val roverFolder = File(FileConfig.PATH_IMAGES + "Rover100101")
        tapItem(list, 0)
        // Rover is left with one of its 4 pictures missing while Crane is tapped.
        waitUntil("3 of Rover's 4 step pictures") { roverFolder.list()?.size == 3 }
        tapItem(list, 1) // Crane: 3 steps
        waitUntil("Crane's 3 step pictures") { !crane.isDownStart && File(FileConfig.PATH_IMAGES + "Crane100102").list()?.size == 3 }
        // The third tap must fetch the missing picture, bringing the folder up to 4 files.
        tapItem(list, 0)
        waitUntil("Rover's 4 step pictures") { !rover.isDownStart && roverFolder.list()?.size == 4 }
    }

    @Test
    fun withServerDownTheCachedModelListShows() {
        TestServer.fresh()
        suitId = "1001"
        models()
        // The first launch caches both models as MouldDetails rows.
        waitUntil("model list cached") { LitePal.findAll<MouldDetails>().size == 2 }
        TestServer.down {
            // A new launch inside down reads the cached rows, step lists included.
            val cached = models()
            waitUntil("cached list") { cached.adapter!!.itemCount == 2 }
            assertEquals(4, (cached.adapter as MouldListAdapter).data.first { it.cacheId == "100101" }.modelStepList.size)
        }
    }
}
