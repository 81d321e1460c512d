// Stand-in for the host platform's object type description: the type ids served and the DTO read from a typed value.
package com.torneno.object.type;

import com.torneno.suiteapi.type.TypedValue;

import java.util.Collection;

public interface ObjectTypeInformationSupport<T> {
    T objectFromTv(TypedValue tv);

    Collection<Long> getTypeIds();
}
