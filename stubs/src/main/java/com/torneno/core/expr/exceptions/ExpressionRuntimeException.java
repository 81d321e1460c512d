// Stand-in for the host platform's unchecked expression evaluation error.
package com.torneno.core.expr.exceptions;

public class ExpressionRuntimeException extends RuntimeException {
    public ExpressionRuntimeException(Throwable cause, String message) {
        super(message, cause);
    }
}
