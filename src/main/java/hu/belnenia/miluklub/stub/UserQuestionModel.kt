/*
 * A user's question with its subject, contact details and target specialist id, all nullable.
 */
package hu.belnenia.miluklub.stub

data class UserQuestionModel(
    var email: String? = null,
    var name: String? = null,
    var phoneNumber: String? = null,
    var question: String? = null,
    var subject: String? = null,
    var specialistId: Long? = null,
)
