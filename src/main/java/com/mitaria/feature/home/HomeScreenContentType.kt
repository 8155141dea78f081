package com.mitaria.feature.home

// Standard-contentType für items(): liefert keinen Inhaltstyp
class HomeScreenContentType : Function1<Any?, Void?> {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(it: Any?): Void? {
        return null
    }
    companion object {
        @JvmField
        val INSTANCE: HomeScreenContentType = HomeScreenContentType()
    }
}
