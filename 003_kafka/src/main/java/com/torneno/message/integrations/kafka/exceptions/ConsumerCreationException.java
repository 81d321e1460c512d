package com.torneno.message.integrations.kafka.exceptions;

/**
 * Thrown when the consumers of a message executor cannot be created.
 */
public class ConsumerCreationException extends RuntimeException {
    public ConsumerCreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
