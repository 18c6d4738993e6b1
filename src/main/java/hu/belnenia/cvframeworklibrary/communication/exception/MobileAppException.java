package hu.belnenia.cvframeworklibrary.communication.exception;

/**
 * Base of every app error. Java getters and setters, so Kotlin callers can use both the property
 * form (exp.fault) and the setter form (setFault(...)).
 */
public class MobileAppException extends RuntimeException {
    private String fault;
    private String userMessage;
    private String technicalMessage;
    private boolean inputFieldInlineError;

    public MobileAppException() {
    }

    public String getFault() { return fault; }

    public void setFault(String fault) { this.fault = fault; }

    public String getUserMessage() { return userMessage; }

    public void setUserMessage(String userMessage) { this.userMessage = userMessage; }

    public String getTechnicalMessage() { return technicalMessage; }

    public void setTechnicalMessage(String technicalMessage) { this.technicalMessage = technicalMessage; }

    public boolean isInputFieldInlineError() { return inputFieldInlineError; }

    public void setInputFieldInlineError(boolean inputFieldInlineError) { this.inputFieldInlineError = inputFieldInlineError; }
}
