// Stand-in for the host platform's tracer: no traces are collected here, so there is never a parent span and tags go nowhere.
package com.torneno.tracing;

import com.torneno.tracing.allow.AllowedStringTags;

public class SafeTracer {
    public CloseableSpan createCloseableSpanIfParent(String operationName) {
        return CloseableSpan.NO_OP;
    }

    public void setTag(String key, Object value) {
    }

    public void setTag(AllowedStringTags key, String value) {
    }
}
