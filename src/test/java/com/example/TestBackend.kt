package com.example

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.IdlingResource
import com.example.data.AppDatabase
import com.example.data.AuthRequest
import com.example.data.SupabaseClient
import com.example.ui.theme.ThemeState
import com.example.util.PrefsHelper
import java.io.File
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URL
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestDispatcher
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shared by the tests: starts stubs/server.py once per JVM on the port that BuildConfig names
 * (-Pstub), and puts the app's singletons back to a fresh start before each test.
 */
object TestBackend {
    private val base = BuildConfig.SUPABASE_URL.trimEnd('/')
    private val port = URL(base).port
    private var scenario: ActivityScenario<MainActivity>? = null

    fun reset() {
        ensureServer()
        config()
        SupabaseClient.currentUserToken = null
        SupabaseClient.currentRefreshToken = null
        SupabaseClient.isGuest = true
        SupabaseClient.currentPlan = "free"
        SupabaseClient.cachedPlans = emptyList()
        ThemeState.currentTheme.value = "gold"
        Locale.setDefault(Locale.ENGLISH)
        // The database file and the cache directory of the previous test are gone with its app data
        // directory; FileProvider keeps its roots in a static cache.
        val instance = AppDatabase::class.java.getDeclaredField("Instance").apply { isAccessible = true }
        (instance.get(null) as AppDatabase?)?.close()
        instance.set(null, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** The dispatcher of the newest composeRule(). */
    private var effects: TestDispatcher? = null

    /**
     * Polled by Espresso, on the main thread, whenever a rule waits for idle. It applies pending
     * snapshot writes, as the app's GlobalSnapshotManager does: without that, every rule after the
     * first in a JVM waited at its start for writes that nothing applied. It also runs the effects
     * queued on the rule's dispatcher, such as the scroll that performScrollTo waits for.
     */
    private val queuedWork = object : IdlingResource {
        override fun getName() = "queued compose work"
        override fun isIdleNow() = true.also {
            Snapshot.sendApplyNotifications()
            effects?.scheduler?.runCurrent()
        }
        override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) {}
    }

    /**
     * The tests' compose rule. Effects resume on the test thread (the main looper), as on
     * AndroidUiDispatcher.Main in the app: screens navigate after a network call.
     */
    @OptIn(ExperimentalTestApi::class)
    fun composeRule(): ComposeTestRule {
        val dispatcher = StandardTestDispatcher().also { effects = it }
        IdlingRegistry.getInstance().run { if (queuedWork !in resources) register(queuedWork) }
        return createEmptyComposeRule(dispatcher)
    }

    /** Closes the app that launch() started, so nothing of it runs on into the next test. Call in @After. */
    fun finish() {
        scenario?.close()
        scenario = null
    }

    fun config(autoconfirm: Boolean = true, fail: String? = null) {
        post("/_stub/config", JSONObject().put("autoconfirm", autoconfirm).put("fail", fail ?: JSONObject.NULL))
    }

    fun lastMail(to: String): Map<String, Any?>? {
        val mails = JSONArray(request("GET", "/_stub/outbox", null))
        return (mails.length() - 1 downTo 0).map { mails.getJSONObject(it) }
            .firstOrNull { it.optString("to").equals(to, ignoreCase = true) }
            ?.let { mail -> mail.keys().asSequence().associateWith { mail.opt(it) } }
    }

    fun newEmail(): String = "user-${UUID.randomUUID().toString().take(8)}@test.example"

    /** Registers a fresh user through the app's own auth API and saves the session as a restart would find it. */
    fun signUpAndStore(context: Context, name: String = "Test User", password: String = "secret123"): String {
        val email = newEmail()
        val session = runBlocking {
            SupabaseClient.auth.signUp(AuthRequest(email = email, password = password, data = mapOf("full_name" to name)))
        }
        PrefsHelper.saveTokens(context, session.access_token, session.refresh_token)
        return email
    }

    /** Starts the app as a user would, after the test has prepared what a restart would find. */
    fun launch(intent: Intent? = null): ActivityScenario<MainActivity> =
        (if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch<MainActivity>(intent))
            .also { scenario = it }

    private fun ensureServer() {
        if (listening()) return
        val log = File(System.getProperty("java.io.tmpdir"), "stub-server-$port.log")
        val process = ProcessBuilder("python3", "stubs/server.py", port.toString())
            .redirectErrorStream(true).redirectOutput(log).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy(); process.waitFor() })
        repeat(100) {
            if (listening()) return
            Thread.sleep(100)
        }
        error("stubs/server.py did not start on port $port; see $log")
    }

    private fun listening() = try {
        Socket("127.0.0.1", port).close()
        true
    } catch (e: Exception) {
        false
    }

    private fun post(path: String, body: JSONObject) = request("POST", path, body.toString())

    private fun request(method: String, path: String, body: String?): String {
        val connection = URL(base + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        return connection.inputStream.use { it.readBytes().decodeToString() }
    }
}
