package com.dalroza.zenora.core.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController

/**
 * Fecha o teclado e remove o foco quando o usuário toca na área vazia da tela.
 *
 * Usa `PointerEventPass.Final`, que roda depois dos filhos, e só age se ninguém
 * consumiu o evento.
 */
fun Modifier.dismissKeyboardOnBackgroundTap(): Modifier = composed {
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // Keyed on both locals, so the gesture loop restarts with current instances and never acts on
    // stale ones.
    pointerInput(focusManager, keyboardController) {
        awaitEachGesture {
            // Initial: vemos o down antes de os filhos o consumirem.
            awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)

            // Final: depois de filhos e pais. Se alguém consumiu (botão, link),
            // foi intencional — não trata como tap de fundo.
            val wasConsumed = run {
                var consumed = false
                var change = this@awaitEachGesture.awaitPointerEvent(pass = PointerEventPass.Final)
                while (true) {
                    // A consume at any point in the gesture, not only on the down, marks it as
                    // handled.
                    if (change.changes.any { it.isConsumed }) consumed = true
                    // The gesture ends once every pointer is lifted.
                    if (change.changes.none { it.pressed }) break
                    change = this@awaitEachGesture.awaitPointerEvent(pass = PointerEventPass.Final)
                }
                consumed
            }

            if (!wasConsumed) {
                // force = true clears focus even if the focused node would keep it.
                focusManager.clearFocus(force = true)
                keyboardController?.hide()
            }
        }
    }
}
