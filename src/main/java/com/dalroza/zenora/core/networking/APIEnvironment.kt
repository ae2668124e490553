package com.dalroza.zenora.core.networking

/**
 * App-owned API environment and its base URL. The current environment always resolves to Production.
 */
enum class APIEnvironment(private val defaultBaseUrl: String, val persistenceIdentifier: String) {
    Test("https://t-apigateway.example/api", "test"),
    Pre("https://pre-apigateway.example/api", "pre"),
    Production("https://apigateway.example/api", "production");

    /** The system property zenora.apiBaseUrl, read on each use, points the app at another server. */
    val baseUrl: String get() = System.getProperty("zenora.apiBaseUrl") ?: defaultBaseUrl

    companion object {
        val current: APIEnvironment get() = Production

        /**
         * Exact, case-sensitive match on persistenceIdentifier; unknown or empty input returns
         * null rather than falling back to Production.
         */
        fun fromPersistenceIdentifier(value: String): APIEnvironment? =
            entries.firstOrNull { it.persistenceIdentifier == value }

        /** Overrides are ignored. */
        fun setDebugOverride(environment: APIEnvironment) = Unit
    }
}
