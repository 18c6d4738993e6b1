/*
 * Wraps a nullable ChildModel in a plain class that uses identity equality.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.ChildModel

class EventGetChildSuccess(val child: ChildModel?)
