/*
 * Unchecked exception for a message-processing failure whose text is the ErrorMessage's fixed
 * text, with an optional cause; the enum's code is not kept.
 */
package com.torneno.message.integrations.kafka.exceptions;

/**
 * Class to denote an exception during message processing
 */
public class IntegrationMessageProcessingException extends RuntimeException {
    public IntegrationMessageProcessingException(ErrorMessage message, Throwable cause) {
        super(message.getMessage(), cause);
    }

    public IntegrationMessageProcessingException(ErrorMessage message) {
        super(message.getMessage());
    }
}
