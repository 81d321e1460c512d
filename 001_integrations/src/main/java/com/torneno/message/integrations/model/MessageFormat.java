/*
 * Message formats, each with a one-byte code; fromValue maps a code back to its constant.
 */
package com.torneno.message.integrations.model;

public enum MessageFormat {
    STRING((byte) 0x00),
    JSON((byte) 0x01);

    private final byte value;

    MessageFormat(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return this.value;
    }

    public static MessageFormat fromValue(byte value) {
        for (MessageFormat type : MessageFormat.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        // Any byte other than the two defined codes ends here; for example, 0x02 throws.
        throw new IllegalArgumentException("Invalid format value: " + value);
    }
}
