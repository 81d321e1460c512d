/*
 * Checked exception from test consumption that keeps two texts apart: getMessage gives only the
 * enum's fixed text, while the raw detail stays behind getSensitiveErrorMessage.
 */
package com.torneno.message.integrations.kafka.exceptions;

/**
 * Represents an exception thrown by test consumption
 */
public class TestConsumptionException extends Exception {
    private final ErrorMessage errorMessage;
    private final String sensitiveErrorMessage;

    public TestConsumptionException(ErrorMessage errorMessage, String sensitiveErrorMessage) {
        // No cause is attached.
        super();
        this.errorMessage = errorMessage;
        this.sensitiveErrorMessage = sensitiveErrorMessage;
    }


    @Override
    public String getMessage() {
        return errorMessage.getMessage();
    }

    public String getSensitiveErrorMessage() {
        return sensitiveErrorMessage;
    }
}
