/*
 * Offset reset strategies, each stored as a one-byte code; fromValue converts a code back to its
 * constant by scanning all values.
 */
package com.torneno.message.integrations.model;

public enum OffsetResetStrategy {
    NO_OFFSET((byte) 0x00),
    EARLIEST((byte) 0x01),
    LATEST((byte) 0x02);
    
    private final byte value;
    
    OffsetResetStrategy(byte value) {
        this.value = value;
    }
    
    public byte getValue() {
        return this.value;
    }
    
    public static OffsetResetStrategy fromValue(byte value) {
        for (OffsetResetStrategy type : OffsetResetStrategy.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        // A code outside 0 to 2, such as 3, ends here with an IllegalArgumentException.
        throw new IllegalArgumentException("Invalid offset reset value: " + value);
    }
}
