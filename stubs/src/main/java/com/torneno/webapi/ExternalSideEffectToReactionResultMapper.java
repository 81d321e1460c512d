// Stand-in for the host platform's mapper of recorded side effects to a list of reaction results, one text per side effect.
package com.torneno.webapi;

import com.torneno.core.expr.portable.Type;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.type.TypedValue;

import java.util.List;

public class ExternalSideEffectToReactionResultMapper {
    private final String messageKey;

    public ExternalSideEffectToReactionResultMapper(String bundle, String messageKey) {
        this.messageKey = messageKey;
    }

    public TypedValue convertToReactionResultList(List<Object> sideEffects, ServiceContext serviceContext) {
        String[] results = sideEffects.stream().map(effect -> messageKey + ": " + effect).toArray(String[]::new);
        return new TypedValue(Type.LIST_OF_STRING.getTypeId(), results);
    }
}
