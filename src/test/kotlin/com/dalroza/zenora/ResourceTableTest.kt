package com.dalroza.zenora

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourceTableTest {
    @Test
    fun linkedResourcesAnswerTheIdsOfRJava() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertEquals("Zenora", context.getString(R.string.app_name))
        assertEquals(0xFFF6F1E8.toInt(), context.getColor(R.color.zenora_window_background))
    }
}
