/*
 * Identifies one message-executor evaluation to the evaluation-status service, carrying the
 * executor id, the kind of expression being run and the service account it runs as. Equality and
 * hashing use only the endpoint type and executor id. A filter evaluation and a handler evaluation
 * of the same executor therefore compare equal.
 */
package com.torneno.message.integrations.kafka.evaluator;

import com.torneno.core.evaluationstatus.SailEndpointData;
import com.torneno.message.integrations.kafka.enums.ExpressionType;

import java.util.Objects;

public class MessageExecutorEndpointData implements SailEndpointData {

    private final EndpointType endpointType;
    private final String messageExecutorUuid;
    private final ExpressionType expressionType;
    private final String serviceAccount;

    /**
     * Computed on the first hashCode call and reused; the fields it reads are final, so the cached
     * number stays valid.
     */
    private Integer hashCode;

    public MessageExecutorEndpointData(String messageExecutorUuid, ExpressionType expressionType, String serviceAccount) {
        this.messageExecutorUuid = messageExecutorUuid;
        this.endpointType = EndpointType.MESSAGE_EXECUTOR;
        this.expressionType = expressionType;
        // The evaluator resolves its service context from this account, so a null is rejected here
        // with a NullPointerException.
        this.serviceAccount = Objects.requireNonNull(serviceAccount);
    }

    @Override
    public EndpointType getEndpointType() {
        return endpointType;
    }

    public String getMessageExecutorUuid() {
        return messageExecutorUuid;
    }

    public ExpressionType getExpressionType() {
        return expressionType;
    }

    public String getServiceAccount() {
        return serviceAccount;
    }

    @Override
    public int hashCode() {
        if (hashCode == null) {
            // For a uuid hashing to h, the result is 11 times the enum constant's identity hash
            // plus h; that enum hash can change between JVM runs.
            hashCode = 11 * endpointType.hashCode() + messageExecutorUuid.hashCode();
        }
        return hashCode;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MessageExecutorEndpointData) {
            MessageExecutorEndpointData other = (MessageExecutorEndpointData) o;
            return (this.endpointType == other.endpointType && this.messageExecutorUuid.equals(other.messageExecutorUuid));
        }
        return false;
    }

    @Override
    public String toString() {
        // The service account is left out of this text.
        return "MessageExecutorEndpointData{" +
            "endpointType=" + endpointType +
            ", messageExecutorUuid='" + messageExecutorUuid + '\'' +
            ", expressionType=" + expressionType +
            '}';
    }
}
