package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.ConsentModel

import java.util.ArrayList

/**
 * Plain class carrying a non-null ArrayList of ConsentModel, with no generated equals or copy.
 */
class EventGetPublicConsentsSuccess(val consents: ArrayList<ConsentModel>)
