// Stand-in for the host platform's parsed expression: the expression text as stored.
package com.torneno.core.expr;

import java.io.Serializable;
import java.util.Objects;

public final class Expression implements Serializable {
    private final String text;

    private Expression(String text) {
        this.text = Objects.requireNonNull(text);
    }

    public static Expression fromStoredForm(String storedForm) {
        return new Expression(storedForm);
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
