package hu.belnenia.cvframeworklibrary.utility

/**
 * Provides a common way to clone objects that may have mutable properties.
 * Note: as the properties of the object should be cloned as well, the objects providing this interface should reimplement
 * the clone() function as follows:
 *
 *          public override fun clone(): Any {
 *              val clonedObject = super.clone() as ObjectImplementingCvCloneable
 *              clonedObject.someValueThatDoesntNeedToBeCloned = someValueThatDoesntNeedToBeCloned
 *              clonedObject.somePropertyThatNeedsToBeCloned = somePropertyThatNeedsToBeCloned.clone
 *              return clonedObject
 *          }
 *
 */
interface CvCloneable: Cloneable {

    /**
     * Clones the object while still ensuring that mutable objects won't have their cloned data modified
     * @return A clone copy of the object that this interface is implemented on.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // Object.clone() copies fields shallowly, so mutable properties stay shared with the
        // original unless an override clones them too.
        return super.clone()
    }
}
