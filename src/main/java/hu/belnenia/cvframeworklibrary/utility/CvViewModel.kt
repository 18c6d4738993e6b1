/*
 * Abstract view-model base giving subclasses a shallow field-by-field clone and the cloneList
 * helper.
 */
package hu.belnenia.cvframeworklibrary.utility

abstract class CvViewModel : CvCloneable, CloneListExtensionHelper {
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
}
