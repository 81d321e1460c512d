/*
 * Enumerates the failure cases of integration messaging, each pairing a fixed text with an
 * optional error code. The exception types read both: the producer exception exposes only the
 * text, while the runtime exception passes the code to its parent and adds it to its localized
 * message.
 */
package com.torneno.message.integrations.exceptions;

import com.torneno.suiteapi.common.exceptions.ErrorCode;

public enum ErrorMessage {

    INTEGRATION_PRODUCER_CREATION_FAILED(ErrorCode.MSG_INTEGRATION_PRODUCER_CREATION_FAILED, "Creation of listener for Integration topic failed"),
    /**
     * Entries with a null code give the runtime exception a null code, so its localized message
     * falls back to the text alone.
     */
    FT_DISABLED(null, "Feature toggle for message integration is disabled"),
    INTEGRATION_DATA_PARSING_FAILED(null, "Parsing message integration data failed"),
    INTEGRATION_DATA_PUBLISH_FAILED(null, "Publishing integration data to topic failed"),
    ACTIVATION_STATUS_CHANGE_FAILED(ErrorCode.MSG_EXECUTOR_ACTIVATION_STATUS_CHANGE_FAILED, "Failed to change the activation status"),
    ERROR_RETRIEVING_TOPIC_NAMES(null, "Error retrieving topic names"),
    TEST_CONSUMPTION_FAILED(null,"Error occurred during test consumption" ),
    BROKER_UNREACHABLE(null, "Unable to connect to the broker"),
    NO_TOPIC_FOUND(null, "No topic found"),
    EXECUTOR_ACTIVATION_FAILED(null, "Failed to activate the message executor");


    private final ErrorCode errorCode;
    private final String message;

    ErrorMessage(ErrorCode errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
