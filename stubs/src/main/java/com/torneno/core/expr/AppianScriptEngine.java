// Stand-in for the host platform's script engine: evaluates the expression text with Apache Commons JEXL 3, each domain's bindings forming one variable.
package com.torneno.core.expr;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.exceptions.ExpressionRuntimeException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlException;
import org.apache.commons.jexl3.MapContext;

public final class AppianScriptEngine {
    private static final AppianScriptEngine INSTANCE = new AppianScriptEngine();

    private final JexlEngine jexl = new JexlBuilder().strict(true).silent(false).safe(false).cache(512).create();

    private AppianScriptEngine() {
    }

    public static AppianScriptEngine get() {
        return INSTANCE;
    }

    public Value eval(Expression expression, AppianScriptContext context) {
        MapContext variables = new MapContext();
        context.getBindings().asMap().forEach((id, value) -> {
            @SuppressWarnings("unchecked")
            Map<String, Object> domain = (Map<String, Object>) variables.get(id.getDomain().getName());
            if (domain == null) {
                domain = new LinkedHashMap<>();
                variables.set(id.getDomain().getName(), domain);
            }
            domain.put(id.getKey(), toJava(value));
        });
        try {
            return toValue(jexl.createScript(expression.getText()).execute(variables));
        } catch (JexlException e) {
            throw new ExpressionRuntimeException(e, "Evaluation failed: " + e.getMessage());
        }
    }

    private static Object toJava(Object o) {
        if (o instanceof Value<?> value) {
            return toJava(value.getValue());
        }
        if (o instanceof Dictionary dictionary) {
            return toJavaMap(dictionary.asMap());
        }
        if (o instanceof ImmutableDictionary dictionary) {
            return toJavaMap(dictionary.asMap());
        }
        if (o instanceof Collection<?> items) {
            return items.stream().map(AppianScriptEngine::toJava).toList();
        }
        if (o instanceof Object[] items) {
            return toJava(List.of(items));
        }
        return o;
    }

    private static Map<String, Object> toJavaMap(Map<String, Value> entries) {
        Map<String, Object> map = new LinkedHashMap<>();
        entries.forEach((key, value) -> map.put(key, toJava(value)));
        return map;
    }

    private static Value<?> toValue(Object o) {
        if (o == null) {
            return Type.NULL.valueOf(null);
        }
        if (o instanceof Value<?> value) {
            return value;
        }
        if (o instanceof Boolean b) {
            return Type.BOOLEAN.valueOf(b);
        }
        if (o instanceof String s) {
            return Type.STRING.valueOf(s);
        }
        if (o instanceof Number n) {
            boolean integral = o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte;
            return integral && n.longValue() == n.intValue() ? Type.INTEGER.valueOf(n.intValue()) : Type.DOUBLE.valueOf(n.doubleValue());
        }
        if (o instanceof Map<?, ?> map) {
            Map<String, Value> entries = new LinkedHashMap<>();
            map.forEach((key, value) -> entries.put(String.valueOf(key), toValue(value)));
            return Type.MAP.valueOf(ImmutableDictionary.of(entries));
        }
        if (o instanceof Collection<?> items) {
            List<Value> values = new ArrayList<>();
            items.forEach(item -> values.add(toValue(item)));
            return Type.LIST_OF_VARIANT.valueOf(List.copyOf(values));
        }
        throw new ExpressionRuntimeException(null, "Unsupported result type: " + o.getClass().getName());
    }
}
