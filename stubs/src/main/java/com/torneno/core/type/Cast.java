// Stand-in for the host platform's value casts: epoch milliseconds to a timestamp.
package com.torneno.core.type;

import java.sql.Timestamp;

public final class Cast {
    private Cast() {
    }

    public static Timestamp toKTimestamp(Long epochMillis) {
        return epochMillis == null ? null : new Timestamp(epochMillis);
    }
}
