/*
 * Plain class carrying a nullable ProfileModel, so instances compare by identity, not content.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.ProfileModel

class EventGetProfileSuccess(val profile: ProfileModel?)
