/*
 * Turns a per-item content-type function into an index-based one by looking up items[index].
 */
package com.dalroza.zenora.feature.profile

import com.dalroza.zenora.feature.onboarding.GeoSearchItem

class IndexedContentType(
    private val contentType: Function1<GeoSearchItem, Any?>,
    private val items: List<GeoSearchItem>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
