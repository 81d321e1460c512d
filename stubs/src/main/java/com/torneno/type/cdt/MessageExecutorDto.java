// Stand-in for the host platform's message executor designer type: a typed value read by field name.
package com.torneno.type.cdt;

import com.torneno.core.data.Dictionary;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;

public class MessageExecutorDto {
    private final TypedValue typedValue;

    public MessageExecutorDto(TypedValue typedValue, TypeService typeService) {
        this.typedValue = typedValue;
    }

    public String getName() {
        return text("name");
    }

    public String getServiceAccountName() {
        return text("serviceAccountName");
    }

    public String getServiceAccountUuid() {
        return text("serviceAccountUuid");
    }

    public TypedValue toTypedValue() {
        return typedValue;
    }

    private String text(String field) {
        Object value = ((Dictionary) typedValue.getValue()).get(field);
        return value == null ? null : value.toString();
    }
}
