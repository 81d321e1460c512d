// Stand-in for the host platform's object save action: saves a designer DTO.
package com.torneno.object.action.create;

import com.torneno.object.exceptions.AppianObjectActionException;
import com.torneno.object.type.ObjectTypeInformationSupport;

public interface ObjectSaveSupport<T> extends ObjectTypeInformationSupport<T> {
    ObjectSaveResult save(T object) throws AppianObjectActionException;
}
