// Stand-in for the host platform's shared time zones.
package com.torneno.util;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

public final class ImmutableTimeZone {
    public static final TimeZone GMT = new SimpleTimeZone(0, "GMT");

    private ImmutableTimeZone() {
    }
}
