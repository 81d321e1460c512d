// Stand-in for the host platform's script function base: argument count check and keyword names.
package com.torneno.core.expr.fn;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;

import java.io.Serializable;

public abstract class Function implements Serializable {
    private String[] keywords;

    public abstract Value eval(EvalPath path, Value[] args, AppianScriptContext context) throws ScriptException;

    protected void check(Value[] args, int min, int max) throws ScriptException {
        int count = args == null ? 0 : args.length;
        if (count < min || count > max) {
            throw new ScriptException("Expected " + (min == max ? String.valueOf(min) : min + " to " + max)
                + " parameters, got " + count);
        }
    }

    public void setKeywords(String[] keywords) {
        this.keywords = keywords.clone();
    }

    public String[] getKeywords() {
        return keywords == null ? null : keywords.clone();
    }
}
