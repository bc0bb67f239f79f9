/*
 * A function object that ignores its argument and always returns null.
 */
package com.example.ui.screens

object SettingsItemsNullLambda : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
