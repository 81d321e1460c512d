// Stand-in for the host platform's design guidance hook: turns a designer DTO value into a bean.
package com.torneno.designguidance.evaluation;

import com.torneno.core.expr.portable.Value;

public interface DtoToJavaBeanConverter<T> {
    T getBeanFromDto(Value dto);
}
