/*
 * Maps each running state to a one-byte code and back. fromValue scans the constants in
 * declaration order and throws IllegalArgumentException for a byte with no match, such as 0x02.
 */
package com.torneno.message.integrations.model;

public enum RunningStatus {
    NOT_RUNNING((byte) 0x00),
    RUNNING((byte) 0x01);

    private final byte value;

    RunningStatus(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return this.value;
    }

    public static RunningStatus fromValue(byte value) {
        for (RunningStatus type : RunningStatus.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("Invalid running status value: " + value);
    }
}
