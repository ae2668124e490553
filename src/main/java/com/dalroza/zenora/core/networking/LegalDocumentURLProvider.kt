/*
 * Builds a legal document's web address from the API environment, a language tag and the document
 * kind.
 */
package com.dalroza.zenora.core.networking

import java.util.Locale

object LegalDocumentURLProvider {
  fun url(
    kind: LegalDocumentKind,
    environment: APIEnvironment = APIEnvironment.current,
    languageIdentifier: String = Locale.getDefault().toLanguageTag()
  ): String {
    val host = when (environment) {
      APIEnvironment.Test -> "t-www.company.example"
      APIEnvironment.Pre -> "pre-www.company.example"
      APIEnvironment.Production -> "www.company.example"
    }
    // Case-insensitive: any tag starting with zh, such as zh-Hant-HK, gives tc; all others give
    // en.
    val languagePath = if (languageIdentifier.lowercase().startsWith("zh")) "tc" else "en"
    return "https://$host/$languagePath/${kind.path}"
  }
}
