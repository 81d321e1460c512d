package com.torneno.message.integrations.kafka.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;

/**
 * Represents a runtime exception from Message integration
 */
public class MessageIntegrationRuntimeException extends AppianRuntimeException {

    /**
     * Kept so that both message accessors read the enum's text instead of whatever the superclass
     * derives from the code.
     */
    private final ErrorMessage errorMessage;

    public MessageIntegrationRuntimeException(ErrorMessage errorMessage) {
        super(errorMessage.getErrorCode());
        this.errorMessage = errorMessage;
    }

    public MessageIntegrationRuntimeException(Throwable throwable, ErrorMessage errorMessage) {
        super(throwable, errorMessage.getErrorCode());
        this.errorMessage = errorMessage;
    }

    @Override
    public String getMessage() {
        return this.errorMessage.getMessage();
    }

    @Override
    public String getLocalizedMessage() {
        // Joins the code's string form and the message with a single space, with the code first;
        // without a code, the message alone.
        return this.errorMessage.getErrorCode() == null ? getMessage()
            : String.join(" ", this.errorMessage.getErrorCode().toString(), this.errorMessage.getMessage());
    }
}
