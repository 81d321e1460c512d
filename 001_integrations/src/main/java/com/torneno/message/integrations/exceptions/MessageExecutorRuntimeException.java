package com.torneno.message.integrations.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;

public class MessageExecutorRuntimeException extends AppianRuntimeException {

    private final ErrorMessage errorMessage;

    public MessageExecutorRuntimeException(ErrorMessage errorMessage) {
        // The code goes to the base exception, while getMessage returns the enum text instead.
        super(errorMessage.getErrorCode());
        this.errorMessage = errorMessage;
    }

    public MessageExecutorRuntimeException(Throwable cause, ErrorMessage errorMessage) {
        super(cause, errorMessage.getErrorCode());
        this.errorMessage = errorMessage;
    }

    @Override
    public String getMessage() {
        return this.errorMessage.getMessage();
    }

    /**
     * Joins the code and the text with a space, e.g. code C and text T give "C T"; without a
     * code, the text alone.
     */
    @Override
    public String getLocalizedMessage() {
        return this.errorMessage.getErrorCode() == null ? getMessage()
            : String.join(" " , this.errorMessage.getErrorCode().toString(), this.errorMessage.getMessage());
    }
}
