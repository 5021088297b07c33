/*
 * Inflates the main activity's layout through its view binding and checks that a view inside the
 * included layout and the subject tile resolve.
 */
package com.ixtania.syrobot

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import com.ixtania.syrobot.databinding.ActivityMainBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LayoutInflationTest {

    @Test
    fun mainLayoutInflatesThroughItsBinding() {
        // Wrapped in the app theme so themed attributes in the layout resolve during inflation.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_App)
        val binding = ActivityMainBinding.inflate(LayoutInflater.from(context))
        assertNotNull(binding.include.imgbtnBle)
        assertEquals(R.id.iv_subject, binding.ivSubject.id)
    }
}
