/*
 * Empty class with no fields or behavior, so only its type carries meaning.
 */
package hu.belnenia.miluklub.events;

public class EventReadCommentSuccessMarker {

    public EventReadCommentSuccessMarker() {
    }
}
