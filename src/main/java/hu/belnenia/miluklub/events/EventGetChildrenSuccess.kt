/*
 * Keeps a reference to a mutable ArrayList of ChildModel, and as a plain class it has no value
 * equality.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.ChildModel

import java.util.ArrayList

class EventGetChildrenSuccess(val children: ArrayList<ChildModel>)
