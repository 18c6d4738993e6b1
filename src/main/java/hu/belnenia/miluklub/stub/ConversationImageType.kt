/*
 * Two image variants, MAIN and SQUARE, used by ConversationImageModel.
 */
package hu.belnenia.miluklub.stub

enum class ConversationImageType {
    MAIN, SQUARE
}
