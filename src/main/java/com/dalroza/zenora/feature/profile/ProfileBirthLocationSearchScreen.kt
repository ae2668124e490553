/*
 * Lets the user search for a birth location by free text, pick one result and confirm it, then
 * hands the chosen location to the caller. The main composable keeps all screen state in
 * remembered values: the query, the results, the selection, the search flags and the handle of the
 * request in flight. Typing clears results and selection, and searching from the icon or the
 * keyboard action starts a geo search whose callback fills the list or marks a failure. Confirm
 * works only once the selected item yields a birth location, and a pending request is cancelled
 * when the screen leaves composition.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.R
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.designsystem.ZenoraTopBar
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.ui.AppLoadingOverlay
import com.dalroza.zenora.core.user.UserBirthLocation
import com.dalroza.zenora.feature.onboarding.GeoAPI
import com.dalroza.zenora.feature.onboarding.GeoSearchItem
import com.dalroza.zenora.ui.theme.ZenoraSerif
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary
import com.dalroza.zenora.ui.theme.ZenoraTextSecondary

/**
 * On confirm, onSelected receives the location first and onCompleted runs right after it. onBack
 * is wired only to the top bar.
 */
@Composable
fun ProfileBirthLocationSearchScreen(
    sessionManager: AuthSessionManager,
    initialQuery: String,
    onSelected: (UserBirthLocation) -> Unit,
    onCompleted: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on sessionManager, so recompositions reuse one client and a new client is built only
    // when a different session manager arrives.
    val geoAPI = remember(sessionManager) { GeoAPI(sessionManager.makeAuthenticatedAPIClient()) }
    val focusManager = LocalFocusManager.current
    // Keyed on initialQuery, so a new initial query from the caller replaces whatever the user had
    // typed. The MutableState object itself is kept so it can be handed to each result row.
    val queryState = remember(initialQuery) { mutableStateOf(initialQuery) }
    var query by queryState
    var items by remember { mutableStateOf<List<GeoSearchItem>>(emptyList()) }
    // Kept as a state object, like queryState, so the rows receive the holder rather than a
    // snapshot value.
    val selectedItemState = remember { mutableStateOf<GeoSearchItem?>(null) }
    var selectedItem by selectedItemState
    var searching by remember { mutableStateOf(false) }
    // Separates "no search yet" from "search returned nothing", which pick different status texts.
    var hasSearched by remember { mutableStateOf(false) }
    var searchFailed by remember { mutableStateOf(false) }
    // Trimmed text of the latest search, kept apart from query so later edits do not change the
    // results message.
    var lastQuery by remember { mutableStateOf("") }
    var cancellable by remember { mutableStateOf<APICancellable?>(null) }

    // Runs a search for the trimmed query. Blank input, such as "   ", returns without touching
    // any state.
    fun search() {
        val trimmedQuery = query.trim()
        if (trimmedQuery.isBlank()) {
            return
        }
        // Second guard against double triggers, since both the icon and the keyboard action call
        // this.
        if (searching) {
            return
        }
        // Forced clear drops focus from the field, which also hides the keyboard before the
        // overlay appears.
        focusManager.clearFocus(force = true)
        cancellable?.cancel()
        selectedItem = null
        items = emptyList()
        searchFailed = false
        // Reset before the request so the status falls back to the help text instead of a stale
        // empty or results message while loading.
        hasSearched = false
        searching = true
        lastQuery = trimmedQuery
        // The callback ends the loading state first, then either replaces items or sets
        // searchFailed. A failure leaves items empty.
        cancellable = geoAPI.search(address = trimmedQuery) { result ->
            searching = false
            hasSearched = true
            result
                .onSuccess { items = it }
                .onFailure { searchFailed = true }
        }
    }

    fun confirmSelection() {
        // Does nothing when nothing is selected or the selection has no birth location.
        selectedItem?.birthLocation()?.let {
            onSelected(it)
            onCompleted()
        }
    }

    // The Unit key sets this up once. onDispose reads the current cancellable, so whichever
    // request is latest is cancelled when the screen goes away.
    DisposableEffect(Unit) {
        onDispose {
            cancellable?.cancel()
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFFF0F0F0))
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            ZenoraTopBar(
                backContentDescription = stringResource(R.string.profile_settings_back),
                onBack = onBack,
                title = stringResource(R.string.geo_birth_location_title),
            )

            // Any edit discards the results and the selection, so confirm cannot send a location
            // found for an older query.
            GeoSearchField(
                value = query,
                onValueChange = { next ->
                    query = next
                    items = emptyList()
                    selectedItem = null
                    hasSearched = false
                    searchFailed = false
                },
                onSearch = ::search,
                enabled = !searching,
                modifier = Modifier.padding(start = 20.dp, top = 28.dp, end = 20.dp),
            )

            // The first match wins in this order: failure, empty result after a search, non-empty
            // result, then the help text before any search.
            val statusText = when {
                searchFailed -> {
                    stringResource(R.string.geo_address_failed)
                }
                hasSearched && items.isEmpty() -> {
                    stringResource(R.string.geo_address_empty)
                }
                hasSearched -> {
                    stringResource(R.string.geo_address_results, items.size, lastQuery)
                }
                else -> {
                    stringResource(R.string.geo_address_help)
                }
            }
            // The status row appears only while the list is empty, for example before a search,
            // during one, or after an empty or failed result.
            if (items.isEmpty()) {
                GeoStatusRow(
                    text = statusText,
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .align(Alignment.CenterHorizontally),
                )
            }

            // Takes the remaining height with weight, which keeps the button and footer at the
            // bottom. The top gap shrinks to 8.dp when the status row sits above it.
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(start = 49.dp, top = if (items.isEmpty()) 8.dp else 17.dp, end = 49.dp),
            ) {
                // Rows are built by index over the current list. Each row gets the shared
                // selection and query holders.
                items(items.size) { index ->
                    GeoSearchItemRow(item = items[index], selected = selectedItemState, query = queryState)
                }
            }

            // Enabled only when the selected item produces a non-null birth location, the same
            // check confirmSelection makes.
            GeoConfirmButton(
                enabled = selectedItem?.birthLocation() != null,
                onClick = ::confirmSelection,
                modifier = Modifier.padding(horizontal = 20.dp),
            )

            Text(
                text = stringResource(R.string.geo_address_footer),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 28.dp),
                color = ZenoraTextSecondary.copy(alpha = 0.72f),
                fontSize = 11.sp,
                fontFamily = ZenoraSerif,
                lineHeight = 16.sp,
                textAlign = TextAlign.Center,
                maxLines = 3,
            )
        }

        // Drawn after the Column inside the Box, so it sits on top of the whole screen while
        // searching is true.
        AppLoadingOverlay(
            visible = searching,
            message = stringResource(R.string.common_loading),
        )
    }
}

/**
 * Single-line search field with a tappable search icon in front. enabled turns off both the icon
 * click and the text input, and the IME Search action calls the same onSearch as the icon.
 */
@Composable
private fun GeoSearchField(
    value: String,
    onValueChange: (String) -> Unit,
    onSearch: () -> Unit,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(52.dp)
            .background(Color.White.copy(alpha = 0.72f), RoundedCornerShape(16.dp))
            .border(0.6.dp, Color.White.copy(alpha = 0.8f), RoundedCornerShape(16.dp))
            .padding(start = 18.dp, end = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(28.dp)
                .clickable(enabled = enabled, onClick = onSearch),
            contentAlignment = Alignment.Center,
        ) {
            Canvas(modifier = Modifier.size(16.dp)) {
                SearchIconDrawer(this)
            }
        }

        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .weight(1f)
                .height(52.dp)
                .padding(start = 5.dp),
            enabled = enabled,
            textStyle = TextStyle(
                color = ZenoraTextPrimary,
                fontSize = 16.sp,
                fontFamily = ZenoraSerif,
            ),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { onSearch() }),
            singleLine = true,
            cursorBrush = SolidColor(ZenoraTextPrimary),
            decorationBox = { innerTextField ->
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.CenterStart) {
                    // The placeholder is drawn only for an empty value and sits in the same Box
                    // under the inner text field.
                    if (value.isEmpty()) {
                        Text(
                            text = stringResource(R.string.geo_address_placeholder),
                            color = ZenoraTextSecondary.copy(alpha = 0.55f),
                            fontSize = 16.sp,
                            fontFamily = ZenoraSerif,
                        )
                    }
                    innerTextField()
                }
            },
        )
    }
}

/**
 * Fixed-height row with a circled "?" badge in front of a message of up to two lines.
 */
@Composable
private fun GeoStatusRow(
    text: String,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.height(24.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(16.dp)
                .border(1.dp, ZenoraTextSecondary.copy(alpha = 0.55f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "?",
                color = ZenoraTextSecondary,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        Text(
            text = text,
            modifier = Modifier.padding(start = 6.dp),
            color = ZenoraTextSecondary,
            fontSize = 12.sp,
            fontFamily = ZenoraSerif,
            maxLines = 2,
        )
    }
}

@Composable
private fun GeoConfirmButton(
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A disabled button stays visible but fades to 0.42 alpha, and its click is turned off in the
    // clickable below.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(50.dp)
            .background(
                Color(0xFF2F2F2F).copy(alpha = if (enabled) 1f else 0.42f),
                RoundedCornerShape(25.dp),
            )
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(R.string.geo_address_confirm),
            color = Color.White,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = ZenoraSerif,
        )
    }
}
