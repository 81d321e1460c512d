// Stand-in for the host platform's design object metric names.
package com.torneno.monitoring;

public enum MdoMetricName {
    CREATE, READ, UPDATE
}
