/*
 * Another open ProductBlockModel subtype with no members of its own.
 */
package hu.belnenia.miluklub.stub

open class ImageWithTextBlockModel : ProductBlockModel()
