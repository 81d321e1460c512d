/*
 * Catalogue of the message-integration failures: each constant pairs an optional ErrorCode with a
 * fixed English text, which the exception classes read through getMessage and getErrorCode.
 */
package com.torneno.message.integrations.kafka.exceptions;

import com.torneno.suiteapi.common.exceptions.ErrorCode;

public enum ErrorMessage {
    INTEGRATION_TOPIC_CREATION_FAILED(ErrorCode.MSG_INTEGRATION_TOPIC_CREATION_FAILED, "Integration topic creation failed"),
    INTEGRATION_LISTENER_CREATION_FAILED(ErrorCode.MSG_INTEGRATION_LISTENER_CREATION_FAILED, "Creation of listener for Integration topic failed"),
    /**
     * From here on every constant has a null code, so anything calling getErrorCode must handle
     * null; MessageIntegrationRuntimeException falls back to the bare text in that case.
     */
    INTEGRATION_DATA_VALIDATION_FAILED(null, "Message integration data is missing required fields"),
    INTEGRATION_DATA_NOT_FOUND(null, "Integration object for the given uuid is not found"),
    CONN_SYS_NOT_FOUND(null, "Connected system data for the given uuid is not found"),
    MSG_INTEGRATION_EXP_EVAL_FAILED(null, "Failed to evaluate the expression"),
    MSG_INTEGRATION_INVALID_MESSAGE_FORMAT(null, "Invalid message format"),
    MSG_INTEGRATION_INVALID_FILTER_EXPRESSION(null, "Invalid filter expression, expression should return a boolean value"),
    TEST_CONSUMPTION_CONSUMER_CREATION_FAILED(null, "Consumer creation failed"),
    TEST_CONSUMPTION_CONSUMER_CONN_SYS_FETCH_FAILURE(null, "Connected system fetch failed"),
    TEST_CONSUMPTION_MSG_PROCESSING_FAILED(null, "Message processing during test consumption failed"),
    EXECUTOR_ACTIVATION_FAILED(null, "Failed to activate the message executor")

    ;

    /**
     * Only the first two constants set this field.
     */
    private final ErrorCode errorCode;
    private final String message;

    ErrorMessage(ErrorCode errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    /**
     * Returns the same fixed text on every throw; no detail from the failure is added here.
     */
    public String getMessage() {
        return message;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

}
