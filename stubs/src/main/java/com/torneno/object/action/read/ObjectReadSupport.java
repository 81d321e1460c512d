// Stand-in for the host platform's object read action: reads a design object by uuid.
package com.torneno.object.action.read;

import com.torneno.object.type.ObjectTypeInformationSupport;

public interface ObjectReadSupport<T> extends ObjectTypeInformationSupport<T> {
    T read(String uuid);
}
