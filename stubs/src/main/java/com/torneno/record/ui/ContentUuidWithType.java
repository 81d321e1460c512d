// Stand-in for the host platform's content reference: a design object's uuid with its content type.
package com.torneno.record.ui;

public record ContentUuidWithType(String uuid, ContentType contentType) {

    public enum ContentType {
        MESSAGE_EXECUTOR
    }
}
