package com.example.ui.screens

import kotlin.jvm.internal.Lambda

/**
 * Maps an item index to the content type of the item at that index.
 */
class SettingsItemsContentTypeLambda(
    private val itemsContentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?>,
    Lambda<Any?>(1) {
    /**
     * Same index rule as the key lambda: an out-of-range index throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = itemsContentType.invoke(items[index])
}
