/*
 * Declares DateHelper, an empty class with no members.
 */
package hu.belnenia.miluklub.util

class DateHelper
