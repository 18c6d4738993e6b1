package hu.belnenia.cvframeworklibrary.utility

interface CloneListExtensionHelper {
    /**
     * Clones every CvCloneable element of the list into a new list; other elements are left out.
     */
    @Throws(CloneNotSupportedException::class)
    fun <C> ArrayList<C>?.cloneList(): ArrayList<C>? {
        // A null receiver yields null, while an empty list yields a new empty list.
        val list = this ?: return null
        val clonedList = ArrayList<C>()
        for(listElement in list) {
            // Elements that are not CvCloneable are dropped, so the result can be shorter than the
            // source.
            if(listElement is CvCloneable) {
                val listElementObject = listElement as CvCloneable
                @Suppress("UNCHECKED_CAST")
                val clonedElement = listElementObject.clone() as C
                clonedList.add(clonedElement)
            }
        }

        return clonedList
    }
}
