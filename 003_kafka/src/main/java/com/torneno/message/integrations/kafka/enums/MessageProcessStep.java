/*
 * Names four message stages: filtering, key and body deserializing, processing.
 */
package com.torneno.message.integrations.kafka.enums;

public enum MessageProcessStep {
    FILTERING, DESERIALIZING_KEY, DESERIALIZING_BODY, PROCESSING
}
