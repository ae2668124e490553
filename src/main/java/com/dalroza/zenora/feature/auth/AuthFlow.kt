/*
 * Runs the signed-out flow as one stateful composable over stateless page composables. AuthFlow
 * keeps the page, the e-mail, the code, the resend countdown, the status line and the running
 * request, and passes callbacks down. sendCode and verifyCode check the input, then the submitting
 * flag, call the session manager and report through statusMessage; showPage clears that message on
 * every user navigation. A LaunchedEffect runs the countdown and a DisposableEffect cancels the
 * running call. The page picks the background layer under one column of content that ends with the
 * legal footer.
 */
package com.dalroza.zenora.feature.auth

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.designsystem.ZenoraBackButton
import com.dalroza.zenora.core.media.LoopingBackgroundVideo
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.networking.LegalDocumentKind
import com.dalroza.zenora.core.networking.LegalDocumentURLProvider
import com.dalroza.zenora.ui.theme.ZenoraSerif
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary
import com.dalroza.zenora.ui.theme.ZenoraTextSecondary
import kotlinx.coroutines.delay

/** Seconds before a sent code may be requested again. */
private const val ResendCountdownSeconds = 60

/**
 * The signed-out screens: the intro (first launch only), the entry page, the e-mail page and the
 * code page. A successful login goes through the session manager, whose SignedIn state makes the
 * root leave this flow for onboarding or the main tabs.
 */
@Composable
fun AuthFlow(authSessionManager: AuthSessionManager) {
    val context = LocalContext.current
    // The preferences object is remembered per context, so it is not rebuilt on every
    // recomposition.
    val preferences = remember(context) { AuthPreferences(context) }
    // The strings are looked up during composition, since the request callbacks cannot call
    // stringResource; failures are turned into text by messages.message.
    val messages = AuthErrorMessages(
        invalidEmail = stringResource(R.string.auth_status_invalid_email),
        invalidCode = stringResource(R.string.auth_status_invalid_code),
        sendingCode = stringResource(R.string.auth_status_sending_code),
        codeSent = stringResource(R.string.auth_status_code_sent),
        loggingIn = stringResource(R.string.auth_status_logging_in),
        networkUnavailable = stringResource(R.string.auth_error_network),
        timeout = stringResource(R.string.auth_error_timeout),
        unknown = stringResource(R.string.auth_error_unknown),
    )
    // This is read here for the same reason: openDocument is a plain lambda and cannot call
    // stringResource.
    val legalOpenFailed = stringResource(R.string.auth_legal_open_failed)
    // The intro shows until it has been completed once; the e-mail field starts with the address
    // of the last successful login.
    var page by rememberSaveable { mutableStateOf(if (preferences.introCompleted) AuthPage.Entry else AuthPage.Intro) }
    var email by rememberSaveable { mutableStateOf(preferences.lastLoginEmail.orEmpty()) }
    // Page, e-mail, code and countdown are saveable, so a recreated activity keeps the user on the
    // code page with the time left; the status, submitting flag and request below are not saved
    // and start over.
    var code by rememberSaveable { mutableStateOf("") }
    var resendSeconds by rememberSaveable { mutableIntStateOf(0) }
    var statusMessage by remember { mutableStateOf<String?>(null) }
    var submitting by remember { mutableStateOf(false) }
    // The handle of the latest call, kept only so the DisposableEffect can cancel it.
    var request by remember { mutableStateOf<APICancellable?>(null) }

    // Every user navigation clears the status, so a message from one page never shows on another.
    fun showPage(next: AuthPage) {
        statusMessage = null
        page = next
    }

    // Checks the address before anything is sent. On success the code page opens with an empty
    // code and a fresh countdown; a resend from the code page takes the same path.
    fun sendCode() {
        if (!isValidEmail(email)) {
            statusMessage = messages.invalidEmail
            return
        }
        // The buttons are disabled while submitting, but the keyboard's Done action still calls
        // here; this check keeps a second request from starting.
        if (submitting) return
        submitting = true
        statusMessage = messages.sendingCode
        // The callback clears submitting before reading the result, so both outcomes enable the
        // buttons again.
        request = authSessionManager.sendCode(email) { result ->
            submitting = false
            result
                .onSuccess {
                    code = ""
                    // Setting 60 turns the countdown effect's key to true, which starts the
                    // ticking.
                    resendSeconds = ResendCountdownSeconds
                    // The page is set directly instead of through showPage, so the code-sent
                    // message stays visible on the new page.
                    page = AuthPage.Code
                    statusMessage = messages.codeSent
                }
                .onFailure { statusMessage = messages.message(it) }
        }
    }

    // Only a full six-digit code is sent. The address is remembered once the login succeeded.
    fun verifyCode() {
        // Only the length is checked here; what the field accepts is up to
        // sanitizeVerificationCode.
        if (code.length != 6) {
            statusMessage = messages.invalidCode
            return
        }
        if (submitting) return
        submitting = true
        statusMessage = messages.loggingIn
        // Success leaves the page and the logging-in message as they are, since the root switches
        // away from this flow.
        request = authSessionManager.login(email, code) { result ->
            submitting = false
            result
                .onSuccess { preferences.lastLoginEmail = email }
                .onFailure { statusMessage = messages.message(it) }
        }
    }

    // The link opens in the browser; when nothing can open it, the page says so.
    val openDocument: (LegalDocumentKind) -> Unit = { kind ->
        runCatching {
            // The exception that startActivity throws when no app handles the link is caught by
            // runCatching instead of crashing the screen.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(LegalDocumentURLProvider.url(kind))))
        }.onFailure { statusMessage = legalOpenFailed }
    }

    // One tick a second while the countdown runs. The effect restarts only when the countdown
    // starts or ends, so the ticks do not drift by a frame each.
    LaunchedEffect(resendSeconds > 0) {
        // Example: a send sets 60, so the loop runs sixty one-second steps down to 0; the key then
        // turns false and the restarted effect's loop exits at once. After recreation, the saved
        // value lets the countdown continue.
        while (resendSeconds > 0) {
            delay(1_000)
            resendSeconds -= 1
        }
    }

    // A request still running when the flow leaves (for example after the login switched the
    // root away) is cancelled, so its callback never touches a dropped state.
    DisposableEffect(Unit) {
        onDispose { request?.cancel() }
    }

    // On the intro and entry pages, back is left to the system; on the form pages it goes one page
    // back, like their back buttons.
    BackHandler(enabled = page == AuthPage.Email || page == AuthPage.Code) {
        showPage(if (page == AuthPage.Code) AuthPage.Email else AuthPage.Entry)
    }

    SystemStatusBarAppearance(darkIcons = true)

    // The background layer comes first, and the page content is drawn over it.
    Box(modifier = Modifier.fillMaxSize()) {
        when (page) {
            // Intro and Entry share this branch, so going from one to the other keeps the same
            // video playing instead of starting it again.
            AuthPage.Intro, AuthPage.Entry -> {
                // The still image stays under the video, so the page is never blank while the
                // video loads.
                Image(
                    painter = painterResource(R.drawable.auth_background),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
                LoopingBackgroundVideo(
                    videoRes = R.raw.auth_background_video,
                    modifier = Modifier.fillMaxSize(),
                )
            }

            // The form pages use a still image only, with no video behind the keyboard.
            AuthPage.Email, AuthPage.Code -> Image(
                painter = painterResource(R.drawable.auth_email_background),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }

        // imePadding lifts the form above the keyboard; the bar paddings keep content clear of the
        // status and navigation bars.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .imePadding()
                .padding(horizontal = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            when (page) {
                // The flag is saved before the page changes, so the intro stays skipped even if
                // the app closes on the entry page.
                AuthPage.Intro -> AuthIntroPage(
                    onBegin = {
                        preferences.introCompleted = true
                        showPage(AuthPage.Entry)
                    },
                )

                AuthPage.Entry -> AuthEntryPage(onContinue = { showPage(AuthPage.Email) })

                // Each change passes through sanitizeEmailInput, and the check in sendCode runs on
                // that result.
                AuthPage.Email -> AuthFormPage(
                    title = stringResource(R.string.auth_email_title),
                    subtitle = stringResource(R.string.auth_email_subtitle),
                    onBack = { showPage(AuthPage.Entry) },
                ) {
                    // Done on the keyboard sends the code, the same as the button.
                    AuthTextField(
                        value = email,
                        onValueChange = { email = sanitizeEmailInput(it) },
                        placeholder = stringResource(R.string.auth_email_placeholder),
                        keyboardType = KeyboardType.Email,
                        onDone = ::sendCode,
                    )
                    AuthPrimaryButton(
                        text = stringResource(R.string.auth_send_code),
                        enabled = !submitting,
                        onClick = ::sendCode,
                    )
                }

                // Back from the code page keeps the typed e-mail, so the user can correct it and
                // send again.
                AuthPage.Code -> AuthFormPage(
                    title = stringResource(R.string.auth_code_title),
                    subtitle = stringResource(R.string.auth_code_subtitle, email),
                    onBack = { showPage(AuthPage.Email) },
                ) {
                    // The placeholder is left empty; the subtitle above names the address the code
                    // went to.
                    AuthTextField(
                        value = code,
                        onValueChange = { code = sanitizeVerificationCode(it) },
                        placeholder = "",
                        keyboardType = KeyboardType.NumberPassword,
                        onDone = ::verifyCode,
                    )
                    AuthPrimaryButton(
                        text = stringResource(R.string.auth_verify_code),
                        enabled = !submitting,
                        onClick = ::verifyCode,
                    )
                    // The resend link replaces the countdown once it has run out.
                    val resendEnabled = resendSeconds == 0 && !submitting
                    // The padding before clickable lies outside the touch area, and the padding
                    // after it widens the target around the text; the link is inert while counting
                    // down or submitting.
                    Text(
                        text = if (resendSeconds > 0) {
                            stringResource(R.string.auth_countdown, resendSeconds)
                        } else {
                            stringResource(R.string.auth_resend_code)
                        },
                        modifier = Modifier
                            .padding(top = 8.dp)
                            .clickable(enabled = resendEnabled, role = Role.Button, onClick = ::sendCode)
                            .padding(12.dp),
                        color = if (resendEnabled) ZenoraTextPrimary else ZenoraTextSecondary.copy(alpha = 0.7f),
                        fontSize = 14.sp,
                        fontFamily = ZenoraSerif,
                    )
                }
            }

            // One status line, shared by all pages, sits under the form.
            statusMessage?.let { message ->
                Text(
                    text = message,
                    modifier = Modifier.padding(top = 12.dp),
                    color = ZenoraTextSecondary,
                    fontSize = 13.sp,
                    fontFamily = ZenoraSerif,
                    textAlign = TextAlign.Center,
                )
            }

            // The spacer takes the free height and pushes the footer to the bottom; the pages' own
            // weighted spacers share that height with it.
            Spacer(modifier = Modifier.weight(1f))

            // The legal footer stays on every page except the intro.
            if (page != AuthPage.Intro) {
                // The footer's links open through openDocument, whose failure lands in the status
                // line above.
                AuthLegalFooter(
                    onOpenDocument = openDocument,
                    modifier = Modifier.padding(bottom = 16.dp),
                )
            }
        }
    }
}

/**
 * This is a ColumnScope extension so its Spacer can take weight in the flow's column; with the
 * flow's spacer at weight 1 too, the free height is split in half, above the title and above the
 * footer.
 */
@Composable
private fun ColumnScope.AuthIntroPage(onBegin: () -> Unit) {
    Spacer(modifier = Modifier.weight(1f))
    AuthTitle(text = stringResource(R.string.auth_intro_title), subtitle = stringResource(R.string.auth_intro_subtitle))
    AuthPrimaryButton(
        text = stringResource(R.string.auth_begin_journey),
        enabled = true,
        onClick = onBegin,
        modifier = Modifier.padding(top = 36.dp, bottom = 48.dp),
    )
}

@Composable
private fun ColumnScope.AuthEntryPage(onContinue: () -> Unit) {
    // Weight 0.6 against the flow's spacer at weight 1 puts 0.6/1.6, that is 37.5%, of the free
    // height above the logo and the rest above the footer.
    Spacer(modifier = Modifier.weight(0.6f))
    Image(
        painter = painterResource(R.drawable.auth_logo),
        contentDescription = null,
        modifier = Modifier.size(88.dp),
    )
    Text(
        text = stringResource(R.string.auth_brand_name),
        modifier = Modifier.padding(top = 12.dp, bottom = 36.dp),
        color = ZenoraTextPrimary,
        fontSize = 22.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = ZenoraSerif,
    )
    AuthTitle(text = stringResource(R.string.auth_welcome_title), subtitle = stringResource(R.string.auth_welcome_subtitle))
    AuthPrimaryButton(
        text = stringResource(R.string.auth_continue_email),
        enabled = true,
        onClick = onContinue,
        modifier = Modifier.padding(top = 36.dp),
    )
}

/** The e-mail and code pages: back button, title, subtitle, then the page's field and actions. */
@Composable
private fun AuthFormPage(
    title: String,
    subtitle: String,
    onBack: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // A fixed 56 dp row keeps the titles at the same height on both form pages.
    Box(modifier = Modifier.fillMaxWidth().height(56.dp), contentAlignment = Alignment.CenterStart) {
        ZenoraBackButton(contentDescription = stringResource(R.string.auth_back), onClick = onBack)
    }
    AuthTitle(text = title, subtitle = subtitle, modifier = Modifier.padding(top = 32.dp, bottom = 28.dp))
    // The field, the button and, on the code page, the resend line are spaced 16 dp apart.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        content = content,
    )
}

@Composable
internal fun AuthTitle(text: String, subtitle: String, modifier: Modifier = Modifier) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = text,
            color = ZenoraTextPrimary,
            fontSize = 26.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = ZenoraSerif,
            textAlign = TextAlign.Center,
            lineHeight = 34.sp,
        )
        Text(
            text = subtitle,
            modifier = Modifier.padding(top = 10.dp),
            color = ZenoraTextSecondary,
            fontSize = 15.sp,
            fontFamily = ZenoraSerif,
            textAlign = TextAlign.Center,
            lineHeight = 22.sp,
        )
    }
}

/**
 * The field is a single line with a Done action; the placeholder shows only while the value is
 * empty.
 */
@Composable
private fun AuthTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    keyboardType: KeyboardType,
    onDone: () -> Unit,
) {
    // Background and border are drawn before the horizontal padding, so they fill the whole field
    // and the padding only insets the text.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .background(Color.White.copy(alpha = 0.72f), RoundedCornerShape(16.dp))
            .border(0.6.dp, Color.White.copy(alpha = 0.8f), RoundedCornerShape(16.dp))
            .padding(horizontal = 18.dp),
        textStyle = TextStyle(color = ZenoraTextPrimary, fontSize = 17.sp, fontFamily = ZenoraSerif),
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { onDone() }),
        singleLine = true,
        cursorBrush = SolidColor(ZenoraTextPrimary),
        decorationBox = { innerTextField ->
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.CenterStart) {
                // Drawn first, so the cursor and text render above it.
                if (value.isEmpty()) {
                    Text(
                        text = placeholder,
                        color = ZenoraTextSecondary.copy(alpha = 0.55f),
                        fontSize = 17.sp,
                        fontFamily = ZenoraSerif,
                    )
                }
                innerTextField()
            }
        },
    )
}

@Composable
private fun AuthPrimaryButton(
    text: String,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A disabled button keeps its place and only fades to 42% opacity while clicks are ignored.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(50.dp)
            .background(Color(0xFF2F2F2F).copy(alpha = if (enabled) 1f else 0.42f), RoundedCornerShape(25.dp))
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = Color.White,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = ZenoraSerif,
        )
    }
}
