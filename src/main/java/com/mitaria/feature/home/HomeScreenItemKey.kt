package com.mitaria.feature.home

// Standard-Key für items(): liefert keinen Schlüssel
class HomeScreenItemKey : Function1<Any?, Void?> {
    /**
     * Returns null for every item, so no item gets its own key.
     */
    override fun invoke(it: Any?): Void? {
        return null
    }
    companion object {
        @JvmField
        val INSTANCE: HomeScreenItemKey = HomeScreenItemKey()
    }
}
