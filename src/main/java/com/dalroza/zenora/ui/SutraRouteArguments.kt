package com.dalroza.zenora.ui

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

/** The argument of `sutra/recall/{emotion}`: a required string. */
internal val EmotionArgument: NavArgumentBuilder.() -> Unit = { type = NavType.StringType }

/** The argument of `sutra/detail/{scriptureCode}`: a required string. */
internal val DetailScriptureCodeArgument: NavArgumentBuilder.() -> Unit = { type = NavType.StringType }

/** The passage code of the reader route: a required path string. */
internal val PassageCodeArgument: NavArgumentBuilder.() -> Unit = { type = NavType.StringType }

/** The reader's optional `scriptureCode` query argument: a string that is null when absent. */
internal val ReaderScriptureCodeArgument: NavArgumentBuilder.() -> Unit = {
    type = NavType.StringType
    nullable = true
    defaultValue = null
}
