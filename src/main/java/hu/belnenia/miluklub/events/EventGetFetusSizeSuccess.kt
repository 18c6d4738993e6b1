/*
 * Holds a BabySizeModel that may be null; as a plain class, equality is by reference.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.BabySizeModel

class EventGetFetusSizeSuccess(
    val size: BabySizeModel?
)
