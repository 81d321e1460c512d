// Stand-in for the host platform's object save result: the saved object's reference value.
package com.torneno.object.action.create;

import com.torneno.core.expr.portable.Value;

public class ObjectSaveResult {
    private final Value savedObject;

    public ObjectSaveResult(Value savedObject) {
        this.savedObject = savedObject;
    }

    public Value getSavedObject() {
        return savedObject;
    }
}
