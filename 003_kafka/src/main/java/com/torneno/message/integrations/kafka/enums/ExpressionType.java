/*
 * Distinguishes filter expressions from handler expressions; evaluations report it as a trace tag.
 */
package com.torneno.message.integrations.kafka.enums;

public enum ExpressionType {
    FILTER, HANDLER
}
