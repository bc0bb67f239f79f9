/*
 * Runs a chat screen in which a signed-in user types, dictates or attaches files, and each send
 * posts the whole conversation to an AI service chosen by the backend config. sendMessage appends
 * the user's message, takes a snapshot of the non-error history with attachment names folded into
 * the text, and launches askAgent. askAgent tries askGemini or askOpenRouter in the config's order
 * and falls back to the other. Replies and errors go into the same list that drives the
 * LazyColumn. isLoading shows TypingIndicator and blocks a second send until the reply arrives.
 */
package com.example.ui.screens

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.speech.RecognizerIntent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.AgentConfig
import com.example.data.GeminiClient
import com.example.data.GeminiContent
import com.example.data.GeminiGenerateContentRequest
import com.example.data.GeminiPart
import com.example.data.OpenRouterClient
import com.example.data.OpenRouterMessage
import com.example.data.OpenRouterRequest
import com.example.data.SupabaseClient
import com.example.util.ErrorSanitizer
import com.example.util.TranslationHelper
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * This model name is passed to GeminiClient.api.generateContent on every Gemini request.
 */
private const val GEMINI_MODEL = "gemini-2.0-flash"
/**
 * This model name goes into every OpenRouterRequest.
 */
private const val OPENROUTER_MODEL = "google/gemini-2.0-flash-001"
/**
 * Passed to OpenRouterClient.api.chat right after the bearer token, on every OpenRouter request.
 */
private const val OPENROUTER_REFERER = "https://vendor.example"
/**
 * Passed to chat right after OPENROUTER_REFERER.
 */
private const val OPENROUTER_TITLE = "QR Studio"

/**
 * Chat with NOVA, the assistant configured by the backend's agent_config row (prompt, AI key and
 * which service to try first). A guest sees only the "Log in or sign up" button, which calls
 * onLogout. The conversation lives as long as the screen stays composed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AIChatScreen(
    onBack: () -> Unit,
    onLogout: () -> Unit
) {
    // The context is used only to resolve attachment names through the content resolver.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // isGuest is read from a plain var, not Compose state. A sign-in made elsewhere is seen only
    // when this screen recomposes for another reason.
    val isGuest = SupabaseClient.isGuest
    // This is a snapshot state list, so each add recomposes the list. Through messages.size it
    // also retriggers the scroll effect.
    val messages = remember { mutableStateListOf<ChatMessage>() }
    // Holds files picked but not yet sent. sendMessage copies them into the user's message and
    // then clears this list.
    val attachments = remember { mutableStateListOf<Uri>() }
    var inputText by remember { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(false) }
    // Stays null until the entry effect loads it. sendMessage fetches it itself if it is still
    // null.
    var agentConfig by remember { mutableStateOf<AgentConfig?>(null) }
    val listState = rememberLazyListState()

    // Loaded once on entry; a send before it arrives (or after it failed) reads it itself.
    LaunchedEffect(Unit) {
        if (!isGuest) {
            try {
                // firstOrNull leaves the config null without an error when the table returns no
                // rows.
                agentConfig = SupabaseClient.db.getAgentConfig().firstOrNull()
            } catch (e: Exception) {
                // A failure here is only logged. The next send retries the fetch and shows any
                // error in the chat.
                e.printStackTrace()
            }
        }
    }

    // Keeps the newest message (or the typing indicator) in view.
    LaunchedEffect(messages.size, isLoading) {
        // The typing indicator counts as one more item. Example: 3 messages while loading gives
        // index 3, the indicator. With 0 messages and no loading the index is -1, so nothing
        // scrolls.
        val lastIndex = messages.size - 1 + if (isLoading) 1 else 0
        if (lastIndex >= 0) listState.animateScrollToItem(lastIndex)
    }

    // Only uris already attached are filtered out, so picking the same file again keeps a single
    // chip.
    val filePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        attachments.addAll(uris.filterNot { it in attachments })
    }

    // The recogniser's best match goes into the field, after any text already typed.
    val speechLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val spoken = result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
        // A cancelled or empty recognition leaves the field as it was. For example, "hello " plus
        // spoken "world" becomes "hello world".
        if (result.resultCode == Activity.RESULT_OK && !spoken.isNullOrBlank()) {
            inputText = if (inputText.isBlank()) spoken else "${inputText.trimEnd()} $spoken"
        }
    }

    // Example: blank text with one attachment can send. Any text while a reply is pending cannot.
    val canSend = !isLoading && (inputText.isNotBlank() || attachments.isNotEmpty())

    fun sendMessage() {
        // The button also checks canSend. Checking again here stops a direct call during loading
        // from starting a second request.
        if (!canSend) return
        // toList copies the uris, so clearing attachments below does not empty the list kept in
        // this message.
        messages.add(ChatMessage(text = inputText.trim(), isUser = true, attachedFiles = attachments.toList()))
        inputText = ""
        attachments.clear()
        // System messages (errors) are the app's own and are not sent.
        val conversation = messages.filter { !it.isSystem }.map { it.copy(text = textWithAttachments(context, it)) }
        // isLoading is set before launching, so canSend turns false at once and the typing item
        // appears.
        isLoading = true
        // The scope belongs to this composition, so leaving the screen cancels a pending request.
        scope.launch {
            val reply = try {
                // If no config is loaded yet, it is fetched and cached here. first throws when no
                // row comes back, and that lands in the error branch below.
                val config = agentConfig ?: SupabaseClient.db.getAgentConfig().first().also { agentConfig = it }
                ChatMessage(text = askAgent(config, conversation), isUser = false)
            } catch (e: CancellationException) {
                // Cancellation is rethrown, so leaving the screen stops the coroutine instead of
                // appending an error message.
                throw e
            } catch (e: Exception) {
                // isSystem keeps this error out of the next conversation snapshot. ErrorSanitizer
                // shapes the text shown to the user.
                ChatMessage(text = "${TranslationHelper.t("Error")}: ${ErrorSanitizer.sanitize(e)}", isUser = false, isSystem = true)
            }
            messages.add(reply)
            // isLoading is cleared only after the reply is in the list, so the indicator and the
            // reply swap in the same update.
            isLoading = false
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(TranslationHelper.t("NOVA AI"), color = Color.White, fontWeight = FontWeight.Bold)
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back",
                            tint = MaterialTheme.colorScheme.onSurface)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background
                )
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { innerPadding ->
        if (isGuest) {
            // The guest branch builds no list and no input row, so a guest can never call
            // sendMessage.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(48.dp),
                    tint = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.height(16.dp))
                Text(TranslationHelper.t("Guest Mode"), color = Color.White, fontSize = 20.sp,
                    fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                Text(TranslationHelper.t("To use this feature, please register for an account or log in."),
                    color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp,
                    textAlign = TextAlign.Center)
                Spacer(Modifier.height(24.dp))
                // onLogout is what takes a guest toward the login flow.
                Button(
                    onClick = onLogout,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp),
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                ) {
                    Text(TranslationHelper.t("Log in or sign up"), color = MaterialTheme.colorScheme.onPrimary,
                        fontWeight = FontWeight.Bold)
                }
            }
        } else {
            // imePadding lifts the whole column, including the input row, above the on-screen
            // keyboard.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .imePadding()
            ) {
                // weight(1f) gives the messages all the height that the chip row and input row
                // leave free.
                LazyColumn(
                    state = listState,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    items(messages) { message ->
                        ChatBubble(message)
                    }
                    // The indicator is an extra last item, which is why the scroll effect adds 1
                    // to the index while loading.
                    if (isLoading) {
                        item {
                            TypingIndicator()
                        }
                    }
                }

                // Picked files wait here, each with its remove icon, until the next send.
                if (attachments.isNotEmpty()) {
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The row iterates a copy. The remove button edits the live list, and that
                        // change recomposes this row.
                        items(attachments.toList()) { uri ->
                            Row(
                                modifier = Modifier
                                    .background(MaterialTheme.colorScheme.surfaceContainerHigh, RoundedCornerShape(12.dp))
                                    .padding(start = 12.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // remember(uri) caches the name, so the content resolver is
                                // queried once per chip rather than on every recomposition.
                                Text(
                                    text = remember(uri) { attachmentName(context, uri) },
                                    color = MaterialTheme.colorScheme.onSurface,
                                    fontSize = 12.sp,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    modifier = Modifier.widthIn(max = 160.dp)
                                )
                                IconButton(onClick = { attachments.remove(uri) }, modifier = Modifier.size(32.dp)) {
                                    Icon(Icons.Filled.Close, "Remove", Modifier.size(16.dp),
                                        tint = MaterialTheme.colorScheme.onSurfaceVariant)
                                }
                            }
                        }
                    }
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surfaceContainer)
                        .padding(horizontal = 8.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    IconButton(onClick = { filePicker.launch("*/*") }) {
                        Icon(Icons.Filled.Add, "Add attachment", tint = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    // The field grows to four lines and then scrolls inside itself.
                    TextField(
                        value = inputText,
                        onValueChange = { inputText = it },
                        modifier = Modifier.weight(1f),
                        placeholder = {
                            Text(TranslationHelper.t("Ask NOVA anything..."),
                                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f), fontSize = 15.sp)
                        },
                        maxLines = 4,
                        shape = RoundedCornerShape(24.dp),
                        colors = TextFieldDefaults.colors(
                            focusedContainerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                            unfocusedContainerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent,
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White
                        )
                    )
                    // Requests free-form dictation in the device's default locale.
                    IconButton(onClick = {
                        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                            .putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
                        try {
                            // launch throws ActivityNotFoundException when no app handles the
                            // intent. The resulting error bubble is marked isSystem, so it is
                            // never sent to the assistant.
                            speechLauncher.launch(intent)
                        } catch (e: ActivityNotFoundException) {
                            // No speech recogniser on this device.
                            messages.add(ChatMessage(text = "${TranslationHelper.t("Error")}: ${ErrorSanitizer.sanitize(e)}",
                                isUser = false, isSystem = true))
                        }
                    }) {
                        Icon(Icons.Filled.Mic, "Voice input", tint = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    // The onPrimary send icon sits on a primary circle, dimmed while sending is not possible.
                    IconButton(
                        onClick = { sendMessage() },
                        enabled = canSend,
                        modifier = Modifier
                            .size(44.dp)
                            .background(
                                MaterialTheme.colorScheme.primary.copy(alpha = if (canSend) 1f else 0.4f),
                                CircleShape
                            )
                    ) {
                        Icon(Icons.AutoMirrored.Filled.Send, "Send", Modifier.size(20.dp),
                            tint = MaterialTheme.colorScheme.onPrimary)
                    }
                }
            }
        }
    }
}

/**
 * Three dots pulsing one after another in a reply-coloured bubble, shown while NOVA answers.
 */
@Composable
fun TypingIndicator() {
    // One infinite transition drives all three dots.
    val transition = rememberInfiniteTransition(label = "typing")
    Row(
        modifier = Modifier
            .background(MaterialTheme.colorScheme.surfaceContainerHigh, RoundedCornerShape(18.dp))
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each dot fades from 0.3 to 1 over 600 ms and back. Start offsets of 0, 200 and 400 ms
        // make the dots pulse in turn.
        repeat(3) { index ->
            val dotAlpha by transition.animateFloat(
                initialValue = 0.3f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(600),
                    repeatMode = RepeatMode.Reverse,
                    initialStartOffset = StartOffset(index * 200)
                ),
                label = "dot$index"
            )
            // A gap is added only before the second and third dots.
            if (index > 0) Spacer(Modifier.width(6.dp))
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .alpha(dotAlpha)
                    .background(MaterialTheme.colorScheme.onSurfaceVariant, CircleShape)
            )
        }
    }
}

/**
 * User messages sit on the right in primary, NOVA's replies on the left, system messages (errors)
 * centred in the error colours. A user message lists the names of its attachments under its text.
 */
@Composable
private fun ChatBubble(message: ChatMessage) {
    val context = LocalContext.current
    // System messages span the full width and skip the left or right alignment row used for chat
    // turns.
    if (message.isSystem) {
        Text(
            text = message.text,
            color = MaterialTheme.colorScheme.onErrorContainer,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.errorContainer, RoundedCornerShape(12.dp))
                .padding(12.dp)
        )
        return
    }
    val textColor = if (message.isUser) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (message.isUser) Arrangement.End else Arrangement.Start
    ) {
        // The bottom corner on the speaker's side is cut to 4 dp, forming a small tail toward that
        // side.
        Column(
            modifier = Modifier
                .widthIn(max = 300.dp)
                .background(
                    if (message.isUser) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceContainerHigh,
                    RoundedCornerShape(
                        topStart = 18.dp,
                        topEnd = 18.dp,
                        bottomStart = if (message.isUser) 18.dp else 4.dp,
                        bottomEnd = if (message.isUser) 4.dp else 18.dp
                    )
                )
                .padding(horizontal = 14.dp, vertical = 10.dp)
        ) {
            // Empty text is skipped, so a message with only attachments shows just its file rows.
            if (message.text.isNotEmpty()) {
                Text(text = message.text, color = textColor, fontSize = 15.sp, lineHeight = 21.sp)
            }
            message.attachedFiles.forEach { uri ->
                Row(modifier = Modifier.padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.AttachFile, contentDescription = null, modifier = Modifier.size(14.dp), tint = textColor)
                    Spacer(Modifier.width(4.dp))
                    Text(text = remember(uri) { attachmentName(context, uri) }, color = textColor, fontSize = 12.sp,
                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}

/**
 * The file's display name from its provider, else the last segment of its address.
 */
private fun attachmentName(context: Context, uri: Uri): String =
    runCatching {
        // The query asks only for DISPLAY_NAME, and use closes the cursor. A null cursor, an empty
        // cursor or a thrown exception all fall back to lastPathSegment, and then to the whole uri
        // string.
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }
    }.getOrNull() ?: uri.lastPathSegment ?: uri.toString()

/**
 * The text sent for a message: its own text, then the names of its attachments in plain words.
 */
private fun textWithAttachments(context: Context, message: ChatMessage): String {
    // A message without attachments is sent exactly as typed.
    if (message.attachedFiles.isEmpty()) return message.text
    val names = message.attachedFiles.joinToString(", ") { attachmentName(context, it) }
    // Example: text "hi" with a.pdf and b.png gives "hi", a blank line, then "Attached files:
    // a.pdf, b.png". Empty text leaves only the files line. Only names are sent, never file
    // contents.
    return listOf(message.text, "Attached files: $names").filter { it.isNotEmpty() }.joinToString("\n\n")
}

/**
 * Sends the conversation with the config's prompt as the system instruction. The service the
 * config's motif names goes first ("openrouter"; anything else means Gemini); when it answers
 * unsuccessfully, with an empty reply or throws, the other one is asked. When both fail, the last
 * failure is thrown.
 */
private suspend fun askAgent(config: AgentConfig, conversation: List<ChatMessage>): String {
    // A missing token becomes an empty string. The request is still made, and any rejection comes
    // back as an HTTP error.
    val token = config.token.orEmpty()
    // The match ignores case. Any other motif value puts Gemini first.
    val services = if (config.motif.equals("openrouter", ignoreCase = true)) {
        listOf("openrouter", "gemini")
    } else {
        listOf("gemini", "openrouter")
    }
    // Each failed attempt overwrites this value, so the throw below reports the failure of the
    // last service tried.
    var failure: Exception = IllegalStateException("No reply")
    for (service in services) {
        try {
            val reply = if (service == "gemini") {
                askGemini(config.prompt, token, conversation)
            } else {
                askOpenRouter(config.prompt, token, conversation)
            }
            // A null or blank reply counts as a failure, and the loop moves on to the other
            // service.
            if (!reply.isNullOrBlank()) return reply
            failure = IllegalStateException("Empty reply from $service")
        } catch (e: CancellationException) {
            // Cancellation is not treated as a failure, so no fallback request starts after the
            // screen is left.
            throw e
        } catch (e: Exception) {
            failure = e
        }
    }
    // Example: Gemini answers 500, then OpenRouter returns an empty reply, so the thrown error is
    // "Empty reply from openrouter".
    throw failure
}

/**
 * Gemini names assistant turns "model". The prompt travels separately as the systemInstruction
 * instead of as a turn.
 */
private suspend fun askGemini(prompt: String, token: String, conversation: List<ChatMessage>): String? {
    val request = GeminiGenerateContentRequest(
        contents = conversation.map {
            GeminiContent(role = if (it.isUser) "user" else "model", parts = listOf(GeminiPart(it.text)))
        },
        systemInstruction = GeminiContent(parts = listOf(GeminiPart(prompt)))
    )
    val response = GeminiClient.api.generateContent(GEMINI_MODEL, apiKey = token, request = request)
    // A non-2xx response becomes an HttpException, which askAgent records as this service's
    // failure.
    if (!response.isSuccessful) throw HttpException(response)
    // The parts of the first candidate are joined with no separator. A null anywhere along the
    // chain yields null, which askAgent treats as an empty reply.
    return response.body()?.candidates?.firstOrNull()?.content?.parts?.joinToString("") { it.text }
}

/**
 * The prompt goes first as a "system" message, and assistant turns use the role "assistant".
 */
private suspend fun askOpenRouter(prompt: String, token: String, conversation: List<ChatMessage>): String? {
    val messages = listOf(OpenRouterMessage(role = "system", content = prompt)) +
        conversation.map { OpenRouterMessage(role = if (it.isUser) "user" else "assistant", content = it.text) }
    // The config token is sent as the bearer credential.
    val response = OpenRouterClient.api.chat(
        "Bearer $token",
        OPENROUTER_REFERER,
        OPENROUTER_TITLE,
        OpenRouterRequest(OPENROUTER_MODEL, messages)
    )
    if (!response.isSuccessful) throw HttpException(response)
    // Only the first choice is read. A missing body or choice gives null, which counts as an empty
    // reply.
    return response.body()?.choices?.firstOrNull()?.message?.content
}
