package com.example

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start with nothing saved: MainActivity checks for a session, finds none and shows the
 * login screen. The README's start command runs this class and keeps the screenshot it writes.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() = TestBackend.reset()

    @After
    fun tearDown() = TestBackend.finish()

    @Test
    fun startWithoutSavedSessionShowsLogin() {
        val scenario = TestBackend.launch()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Welcome Back").fetchSemanticsNodes().isNotEmpty() }
        scenario.onActivity { screenshot(it, File(System.getProperty("app.screenshot", File(System.getProperty("java.io.tmpdir"), "app-screenshot.png").path))) }
    }

    private fun screenshot(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
