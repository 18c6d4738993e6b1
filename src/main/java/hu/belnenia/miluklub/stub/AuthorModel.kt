/*
 * Holds an author's optional name; the field defaults to null.
 */
package hu.belnenia.miluklub.stub

data class AuthorModel(
    var name: String? = null,
)
