/*
 * Drives the double-motor car screen (suits 1, 11 and 13) against a Robot kit and checks what
 * reaches FFF2. The car helper opens the screen from MainActivity, connects the kit through the
 * device list the screen redirects to, and returns to the car. The tests then press and lift the
 * vertical bars and tap the light, lock, sound and link buttons. They compare the kit's frames,
 * icons, sounds, toasts and started activities, with ab building the expected motor frame from two
 * speed bytes.
 */
package com.ixtania.syrobot

import android.app.Activity
import android.widget.ImageView
import com.ixtania.syrobot.BlePhone.next
import com.ixtania.syrobot.BlePhone.tap
import com.ixtania.syrobot.BlePhone.until
import com.ixtania.syrobot.Controls.lift
import com.ixtania.syrobot.Controls.press
import com.ixtania.syrobot.feature.doublemotor.view.DoubleMotorActivity
import com.ixtania.syrobot.feature.mould.MouldListActivity
import com.ixtania.syrobot.feature.program.ProgrammeActivity
import com.ixtania.syrobot.widget.seekbar.VerticalRangeSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.device.Robot
import stubs.device.Robot.Companion.FFF2
import stubs.device.Robot.Companion.P

/** The double-motor car (suits 1, 11, 13). */
@RunWith(RobolectricTestRunner::class)
class DoubleMotorTest {
    /** setABPowerModule: 49 F0 <A> F0 <B> FF x8, A and B 0..255 with 128 = stop. */
    private fun ab(a: Int, b: Int) = "3349f0%02xf0%02xffffffffffffffff%02xcc".format(a, b, (0x49 + 0xF0 * 2 + a + b + 8 * 0xFF) and 0xFF)

    /**
     * The resource id the view's drawable was created from, as the Robolectric shadow records it,
     * so icons compare by id.
     */
    private fun icon(view: ImageView) = shadowOf(view.drawable).createdFromResId

    /** MainActivity's control tile opens the car; offline, it sends the user to the device list first. */
    private fun car(kit: Robot): DoubleMotorActivity {
        // Set before the screen opens, so every player the screen creates is recorded and
        // Controls.sound can name its asset.
        Controls.hearSounds()
        kit.advertise()
        val main = BlePhone.main()
        tap(main, R.id.iv_subject)
        val car = next<DoubleMotorActivity>(main)
        // Offline, the car screen starts the device list at once; the kit is connected there, then
        // the list is left and the car resumed.
        val list = next<Activity>(car)
        BlePhone.connect(list, kit)
        BlePhone.leave(list)
        BlePhone.back(car)
        return car
    }

    private fun bar(car: Activity, id: Int) = car.findViewById<VerticalRangeSeekBar>(id)

    @Test
    fun barsDriveBothMotorsWithLightLockSoundsAndLinks() {
        BlePhone.setUp(1)
        val kit = Robot.gatt("$P PAIR 1")
        val car = car(kit)
        val left = bar(car, R.id.leftVerticalSeekBar)
        press(left, 50)
        // Per the expectation, 50 plus the 29 boost is 0.79 of full, and 127 + 101 = 228 = 0xE4; B
        // stays 0x80 = 128, the stop value.
        until("A at 50") { ab(0xE4, 0x80) in kit.frames(FFF2) } // 50 + 29 boost = 0.79 -> 127 + 101
        assertEquals(R.drawable.ic___5, icon(car.findViewById(R.id.iv_l_10)))
        assertEquals(R.drawable.ic___0, icon(car.findViewById(R.id.iv_l_1)))
        assertEquals("jv_run.mp3" to true, Controls.sound())
        lift(left)
        // For ab(0x80, 0x80) the sum is 0x49 + 2·0xF0 + 2·0x80 + 8·0xFF = 2849, and 2849 and 0xFF
        // = 0x21 is its checksum byte.
        until("stopped") { kit.frames(FFF2).last() == ab(0x80, 0x80) }

        val light = car.findViewById<ImageView>(R.id.ivLight)
        tap(light)
        assertEquals("33500301000104010001" + "5bcc", kit.frames(FFF2).last())
        assertEquals(R.mipmap.jv_light_on, icon(light))

        tap(car, R.id.ivLock)
        press(left, 50)
        lift(left)
        // With the lock on, lifting leaves the bar in place: the last frame stays at A 50, and 700
        // ms later nothing newer has replaced it.
        until("A at 50, locked") { kit.frames(FFF2).last() == ab(0xE4, 0x80) }
        Thread.sleep(700)
        assertEquals(ab(0xE4, 0x80), kit.frames(FFF2).last())
        tap(car, R.id.ivLock) // unlocked: the bar springs back
        until("stopped") { kit.frames(FFF2).last() == ab(0x80, 0x80) }

        tap(car, R.id.ivBtnSound)
        val (sound, loops) = Controls.sound()
        assertTrue(sound, sound!!.matches(Regex("robot_\\w+\\.mp3")) && !loops)
        tap(car, R.id.imgbtn_book)
        assertEquals(MouldListActivity::class.java.name, shadowOf(car).nextStartedActivity.component!!.className)
        tap(car, R.id.imgbtn_program)
        val programme = shadowOf(car).nextStartedActivity
        // The programme link carries the jv programme URL as its "url" extra.
        assertEquals(ProgrammeActivity::class.java.name to App.PROGRAMME_URL_JV, programme.component!!.className to programme.getStringExtra("url"))
    }

    @Test
    fun lightFlipsOnlyWhenTheWriteGoesOut() {
        BlePhone.setUp(1)
        val main = BlePhone.main()
        tap(main, R.id.iv_subject)
        val car = next<DoubleMotorActivity>(main) // no kit connected
        val light = car.findViewById<ImageView>(R.id.ivLight)
        // With no connected kit, the tap leaves the light icon at off.
        tap(light)
        assertEquals(R.mipmap.jv_light_off, icon(light))
    }

    @Test
    fun barValuesMapToMotorBytes() {
        BlePhone.setUp(11)
        val kit = Robot.gatt("$P PAIR 1")
        val car = car(kit)
        val left = bar(car, R.id.leftVerticalSeekBar)
        val right = bar(car, R.id.rightVerticalSeekBar)
        // bar values (left, right = -left) -> motor bytes: ±29 boost, clamped at ±100 (0 / 255)
        for ((value, a, b) in listOf(Triple(80, 0xFF, 0x00), Triple(1, 0xA5, 0x59), Triple(-100, 0x00, 0xFF), Triple(-10, 0x4E, 0xB0))) {
            press(left, value)
            press(right, -value)
            BlePhone.last(kit, ab(a, b))
        }
        // Going from -10 to -11 is a move of 1, below the threshold, so after 700 ms the -10 frame
        // is still the last one.
        press(left, -11) // moves of less than 2 are not sent
        Thread.sleep(700)
        assertEquals(ab(0x4E, 0xB0), kit.frames(FFF2).last())
    }

    @Test
    fun batteryAtTwoShowsTheTipAndStops() {
        BlePhone.setUp(13)
        val kit = Robot.gatt("$P P TC 1").apply { battery = 2 }
        val car = car(kit)
        press(bar(car, R.id.leftVerticalSeekBar), 60)
        // At battery 2, a press sends only the stop frame and shows the low-power toast; no
        // driving frame reaches the kit.
        until("stop sent") { ab(0x80, 0x80) in kit.frames(FFF2) }
        assertEquals(car.getString(R.string.jv_low_power_tip), ShadowToast.getTextOfLatestToast())
        assertFalse(kit.frames(FFF2).any { it != ab(0x80, 0x80) })
    }
}
