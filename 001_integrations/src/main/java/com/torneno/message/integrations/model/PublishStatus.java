/*
 * States an IntegrationRequest carries, each with a one-byte code from 0 to 7 in declaration
 * order; fromValue scans the constants to map a code back.
 */
package com.torneno.message.integrations.model;

public enum PublishStatus {

    DRAFT((byte) 0x00),
    ACTIVATION_IN_PROGRESS((byte) 0x01),
    ACTIVATION_FAILED((byte) 0x02),
    ACTIVATED((byte) 0x03),
    DEACTIVATION_IN_PROGRESS((byte) 0x04),
    DEACTIVATION_FAILED((byte) 0x05),
    DEACTIVATED((byte) 0x06),
    CONSUMER_ERROR((byte) 0x07);

    private final byte value;

    PublishStatus(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return this.value;
    }

    public static PublishStatus fromValue(byte value) {
        for (PublishStatus type : PublishStatus.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        // Negative bytes and codes above 7 throw; for example, fromValue((byte) 8).
        throw new IllegalArgumentException("Invalid status value: " + value);
    }

}
