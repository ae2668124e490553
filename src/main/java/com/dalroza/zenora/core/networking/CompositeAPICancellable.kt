/*
 * Holds one replaceable cancellable; once cancelled, it cancels the held one and immediately
 * cancels anything later passed to replace.
 */
package com.dalroza.zenora.core.networking

internal class CompositeAPICancellable : APICancellable {
  private val lock = Any()
  private var current: APICancellable? = null
  private var cancelled = false

  fun replace(value: APICancellable) {
    synchronized(lock) {
      if (cancelled) {
        value.cancel()
      } else {
        current = value
      }
    }
  }

  override fun cancel() {
    synchronized(lock) {
      cancelled = true
      current?.cancel()
      current = null
    }
  }
}
