/*
 * Four comment states, NORMAL, DELETED, MODIFIED and MODERATED, stored in CommentModel.state.
 */
package hu.belnenia.miluklub.stub

enum class CommentState {
    NORMAL,
    DELETED,
    MODIFIED,
    MODERATED
}
