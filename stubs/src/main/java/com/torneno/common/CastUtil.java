// Stand-in for the host platform's unchecked cast helper.
package com.torneno.common;

public final class CastUtil {
    private CastUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T cast(Object value) {
        return (T) value;
    }
}
