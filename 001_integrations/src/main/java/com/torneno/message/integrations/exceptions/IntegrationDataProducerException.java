/*
 * Checked exception for a failed publish; its message is the text of the given ErrorMessage, and
 * no cause is attached.
 */
package com.torneno.message.integrations.exceptions;

public class IntegrationDataProducerException extends Exception {

    private final ErrorMessage errorMessage;

    public IntegrationDataProducerException(ErrorMessage errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String getMessage() {
        return this.errorMessage.getMessage();
    }
}
