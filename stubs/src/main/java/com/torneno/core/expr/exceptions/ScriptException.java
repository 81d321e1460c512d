// Stand-in for the host platform's checked expression evaluation error.
package com.torneno.core.expr.exceptions;

public class ScriptException extends Exception {
    public ScriptException(String message) {
        super(message);
    }

    public ScriptException(String message, Throwable cause) {
        super(message, cause);
    }
}
