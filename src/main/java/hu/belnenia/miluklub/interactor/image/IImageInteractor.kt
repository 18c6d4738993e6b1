/*
 * Declares removal of a temporarily uploaded image, addressed by its URL.
 */
package hu.belnenia.miluklub.interactor.image

interface IImageInteractor {

    // Image
    fun deleteTemporaryImage(url: String)
}
