// Stand-in for the host platform's message executor type constants.
package com.torneno.core.expr.portable.cdt;

import javax.xml.namespace.QName;

public final class MessageExecutorConstants {
    public static final QName QNAME = new QName("urn:torneno:types:message-executor", "MessageExecutor");

    private MessageExecutorConstants() {
    }
}
