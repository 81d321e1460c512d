package com.torneno.message.integrations.kafka.exceptions;

/**
 * Thrown when a message key or value cannot be turned into its configured format.
 */
public class MessageDeserializationException extends RuntimeException {
    public MessageDeserializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
