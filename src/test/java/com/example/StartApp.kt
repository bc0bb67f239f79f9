package com.example

import java.io.File
import kotlin.system.exitProcess
import org.junit.runner.JUnitCore

/**
 * The README's start command: starts the stand-in server and MainActivity under Robolectric (the
 * Android host here) and writes a screenshot of the first screen to the file named by the first
 * argument (app-screenshot.png by default).
 */
object StartApp {
    @JvmStatic
    fun main(args: Array<String>) {
        val shot = File(args.firstOrNull() ?: "app-screenshot.png").absoluteFile
        System.setProperty("robolectric.usePreinstrumentedJars", "false")
        System.setProperty("app.screenshot", shot.path)
        val result = JUnitCore.runClasses(AppStartTest::class.java)
        result.failures.forEach { println(it.trace) }
        println(if (result.wasSuccessful()) "MainActivity started; screenshot of its first screen: $shot" else "start failed")
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
