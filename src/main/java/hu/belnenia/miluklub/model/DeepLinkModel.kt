package hu.belnenia.miluklub.model

import hu.belnenia.miluklub.enums.DeepLinkType

/**
 * Both fields start null, and nothing here requires them to be set together.
 */
class DeepLinkModel {

    /**
     * @property type DeepLink type (article list, conversation, etc.)
     * @property restUrl specific element external id (e.g. article id)
     */

    var type: DeepLinkType? = null
    var restUrl: String? = null

}
