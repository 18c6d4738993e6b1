/*
 * Four consent kinds: ASZF, GDPR, NEWSLETTER and FORUM_POLICY.
 */
package hu.belnenia.miluklub.stub

enum class ConsentType {
    ASZF,
    GDPR,
    NEWSLETTER,
    FORUM_POLICY
}
