/*
 * An open product block subtype that adds nothing to ProductBlockModel.
 */
package hu.belnenia.miluklub.stub

open class ImageBlockModel : ProductBlockModel()
