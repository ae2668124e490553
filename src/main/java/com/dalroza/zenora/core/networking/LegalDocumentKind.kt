/*
 * Each case carries the final path segment of its document's URL.
 */
package com.dalroza.zenora.core.networking

enum class LegalDocumentKind(val path: String) {
  Terms("terms"),
  Privacy("privacy")
}
