package com.example.ui.screens

import kotlin.jvm.internal.Lambda

/**
 * Maps an item index to the key of the item at that index.
 */
class SettingsItemsKeyLambda(
    private val itemsKey: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?>,
    Lambda<Any?>(1) {
    /**
     * index must be a valid index into items, else this throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = itemsKey.invoke(items[index])
}
