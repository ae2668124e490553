/*
 * Keeps an access and refresh token pair in memory, guarding each read and write with one lock so
 * threads share consistent values.
 */
package com.dalroza.zenora.core.networking

class InMemoryAPITokenStore : APITokenStore {
  private val lock = Any()
  private var storedAccessToken: String? = null
  private var storedRefreshToken: String? = null

  override fun getAccessToken(): String? =
    synchronized(lock) { storedAccessToken }

  override fun getRefreshToken(): String? =
    synchronized(lock) { storedRefreshToken }

  override fun setTokens(accessToken: String, refreshToken: String) {
    synchronized(lock) {
      storedAccessToken = accessToken
      storedRefreshToken = refreshToken
    }
  }

  /**
   * Replaces only the access token; the refresh token keeps its current value.
   */
  override fun updateAccessToken(accessToken: String) {
    synchronized(lock) { storedAccessToken = accessToken }
  }

  override fun clearTokens() {
    synchronized(lock) {
      storedAccessToken = null
      storedRefreshToken = null
    }
  }
}
