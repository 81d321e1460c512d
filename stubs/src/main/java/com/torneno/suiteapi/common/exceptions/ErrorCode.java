// Stand-in for the host platform's error codes: only the constants that the project names.
package com.torneno.suiteapi.common.exceptions;

public enum ErrorCode {
    MSG_EXECUTOR_ACTIVATION_STATUS_CHANGE_FAILED,
    MSG_INTEGRATION_LISTENER_CREATION_FAILED,
    MSG_INTEGRATION_NOT_FOUND_INSUFFICIENT_PRIVILEGES,
    MSG_INTEGRATION_PRODUCER_CREATION_FAILED,
    MSG_INTEGRATION_TOPIC_CREATION_FAILED
}
