/*
 * Shows a single-line outlined text field bound to the shared nickname draft, in the app's serif
 * font at 17sp. Each keystroke goes through ProfileEditNicknameChange, which writes the capped
 * text back into the same state. Reading that state here makes the field recompose with the new
 * value.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary

internal class ProfileEditNicknameField(
    private val nicknameDraft: MutableState<String>
) {
    @Composable
operator fun invoke() {
        // remember keeps one handler across recompositions. The handler holds the state object
        // rather than its value, so it never writes to an old draft.
        OutlinedTextField(value = nicknameDraft.value, onValueChange = remember {
            ProfileEditNicknameChange(nicknameDraft)
        }, modifier = Modifier.fillMaxWidth(), singleLine = true, textStyle = TextStyle(color = zenoraTextPrimary, fontSize = 17.sp, fontFamily = zenoraSerif), placeholder = profileNicknamePlaceholderLambda())
    }
}
