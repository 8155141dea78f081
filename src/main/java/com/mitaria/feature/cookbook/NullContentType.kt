/*
 * Content-type function that ignores its item and always returns null.
 */
package com.mitaria.feature.cookbook

internal object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
