/*
 * Declares the app's navigation destinations as a sealed set of singleton objects, each exposing a
 * `route` pattern for registration with a navigation host. Destinations that carry arguments pair
 * a pattern whose `{name}` placeholders come from their argument constants with a `route(...)`
 * builder that fills in real values, so the constant must agree between the two. The builders also
 * check or default their inputs: a missing meditation mood becomes "none", sutra emotions must
 * come from a fixed set, reader codes pass a character filter, and purchases default the reference
 * id to -1.
 */
package com.dalroza.zenora.core.navigation

import com.dalroza.zenora.feature.meditation.MeditationMood

/**
 * Because the interface is sealed, a `when` over destinations can be exhaustive within this
 * module.
 */
sealed interface AppDestination {
    val route: String

    data object Onboarding : AppDestination {
        override val route = "onboarding"
    }

    data object Main : AppDestination {
        override val route = "main"
    }

    data object DivinationStart : AppDestination {
        override val route = "divination/start"
    }

    data object DivinationQuestion : AppDestination {
        override val route = "divination/question"
    }

    data object DivinationCasting : AppDestination {
        override val route = "divination/casting"
    }

    data object DivinationReview : AppDestination {
        override val route = "divination/review"
    }

    data object DivinationInterpretation : AppDestination {
        override val route = "divination/interpretation"
    }

    data object DivinationHistory : AppDestination {
        override val route = "divination/history"
    }

    data object DivinationDeepReading : AppDestination {
        override val route = "divination/deep-reading"
    }

    data object BlessingTemplate : AppDestination {
        override val route = "blessing/template"
    }

    data object BlessingInput : AppDestination {
        override val route = "blessing/input"
    }

    data object BlessingResult : AppDestination {
        override val route = "blessing/result"
    }

    data object BlessingHistory : AppDestination {
        override val route = "blessing/history"
    }

    data object MeditationMoodSelection : AppDestination {
        override val route = "meditation/mood"
    }

    data object MeditationReasonSelection : AppDestination {
        const val moodArgument = "mood"

        /**
         * The placeholder is built from moodArgument, so the argument is registered under the name
         * "mood".
         */
        override val route = "meditation/reason/{$moodArgument}"

        /**
         * A null mood becomes the literal segment "none", so the built route always has a segment
         * to match the pattern.
         */
        fun route(mood: MeditationMood?): String {
            return "meditation/reason/${mood?.routeValue ?: "none"}"
        }

        /**
         * Receiving side of route(mood); what "none" or an unknown value turns into is decided by
         * MeditationMood.fromRouteValue.
         */
        fun parseMood(value: String?): MeditationMood? = MeditationMood.fromRouteValue(value)
    }

    data object MeditationPlayer : AppDestination {
        override val route = "meditation/player"
    }

    data object MeditationCompletion : AppDestination {
        override val route = "meditation/completion"
    }

    data object SutraHome : AppDestination {
        override val route = "sutra/home"
    }

    data object SutraDetail : AppDestination {
        const val scriptureCodeArgument = "scriptureCode"

        override val route = "sutra/detail/{$scriptureCodeArgument}"

        /**
         * The code is inserted verbatim as the path segment, so "abc" gives "sutra/detail/abc".
         */
        fun route(scriptureCode: String): String {
            return "sutra/detail/$scriptureCode"
        }
    }

    data object SutraRecallResult : AppDestination {
        const val emotionArgument = "emotion"

        override val route = "sutra/recall/{$emotionArgument}"

        fun route(emotion: String): String {
            // require throws IllegalArgumentException for any value outside supportedEmotions;
            // matching is case-sensitive, so "Stress" is rejected.
            require(emotion in supportedEmotions) { "Unsupported Sutra emotion" }
            return "sutra/recall/$emotion"
        }

        /**
         * Only these six lowercase values pass route(emotion).
         */
        private val supportedEmotions = setOf(
            "stress",
            "sadness",
            "grief",
            "anger",
            "overthinking",
            "confusion"
        )
    }

    data object SutraReader : AppDestination {
        const val passageCodeArgument = "passageCode"
        const val scriptureCodeArgument = "scriptureCode"

        /**
         * passageCode is a path segment and scriptureCode an optional query parameter, so a built
         * route matches this pattern with or without the query part.
         */
        override val route =
            "sutra/reader/{$passageCodeArgument}?$scriptureCodeArgument={$scriptureCodeArgument}"

        // A code is rejected when it is blank, "null"/"undefined", a dot segment,
        // or contains anything other than letters, digits or "-_.~".
        fun routeOrNull(
            passageCode: String,
            scriptureCode: String? = null
        ): String? {
            // Trimming happens before the checks, so " ab-1 " is accepted as "ab-1"; `?: return
            // null` exits when takeIf rejects the code. isLetterOrDigit also accepts non-ASCII
            // letters and digits.
            val safePassageCode = passageCode.trim().takeIf { code ->
                code.isNotEmpty() &&
                    !code.equals("null", ignoreCase = true) &&
                    !code.equals("undefined", ignoreCase = true) &&
                    code != "." &&
                    code != ".." &&
                    code.all { character ->
                        character.isLetterOrDigit() || character in "-_.~"
                    }
            } ?: return null

            val basePath = "sutra/reader/$safePassageCode"
            // Null and whitespace-only scripture codes both become empty and yield the bare path,
            // e.g. ("p1", "  ") gives "sutra/reader/p1".
            val safeScriptureCode = scriptureCode?.trim().orEmpty()
            if (safeScriptureCode.isEmpty()) return basePath
            // Same rules as the passage code apart from emptiness, handled above; a rejected
            // scripture code makes the whole route null rather than being dropped.
            if (safeScriptureCode == "." ||
                safeScriptureCode == ".." ||
                safeScriptureCode.equals("null", ignoreCase = true) ||
                safeScriptureCode.equals("undefined", ignoreCase = true) ||
                !safeScriptureCode.all { character ->
                    character.isLetterOrDigit() || character in "-_.~"
                }
            ) return null

            // Example: ("p1", "s2") gives "sutra/reader/p1?scriptureCode=s2".
            return "$basePath?${scriptureCodeArgument}=$safeScriptureCode"
        }

        fun route(
            passageCode: String,
            scriptureCode: String? = null
        ): String {
            // Throwing variant of routeOrNull for callers that treat a rejected code as an error.
            return routeOrNull(passageCode, scriptureCode)
                ?: throw IllegalArgumentException("Invalid Sutra passage code")
        }
    }

    data object ProfileSettings : AppDestination {
        override val route = "profile/settings"
    }

    data object ProfileEdit : AppDestination {
        override val route = "profile/edit"
    }

    data object ProfileMembership : AppDestination {
        override val route = "profile/membership"
    }

    data object ProfilePurchaseHistory : AppDestination {
        override val route = "profile/purchase-history"
    }

    data object ProfileBirthLocationSearch : AppDestination {
        override val route = "profile/birth-location"
    }

    data object ProfilePersonalInfo : AppDestination {
        override val route = "profile/personal-info"
    }

    data object TodayWallpaperPreview : AppDestination {
        override val route = "today/wallpaper-preview"
    }

    data object ProfileLanguageSettings : AppDestination {
        override val route = "profile/settings/language"
    }

    data object ProfileEnergyDetail : AppDestination {
        override val route = "profile/energy"
    }

    data object ProfileEnergyDeep : AppDestination {
        override val route = "profile/energy/deep"
    }

    data object ZenMasterIntro : AppDestination {
        override val route = "zen-master/intro"
    }

    data object ZenMasterChat : AppDestination {
        override val route = "zen-master/chat"
    }

    data object StripePurchase : AppDestination {
        const val benefitTypeArgument = "benefitType"
        const val bizRefIdArgument = "bizRefId"

        /**
         * benefitType is the path segment and bizRefId an optional query parameter.
         */
        override val route =
            "purchase/{$benefitTypeArgument}?$bizRefIdArgument={$bizRefIdArgument}"

        fun route(
            benefitType: String,
            bizRefId: Long? = null
        ): String {
            // benefitType is uppercased and a null bizRefId is written as -1, so the query is
            // always present: ("vip", null) gives "purchase/VIP?bizRefId=-1".
            return "purchase/${benefitType.uppercase()}?${bizRefIdArgument}=${bizRefId ?: -1L}"
        }
    }
}
