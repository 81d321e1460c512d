// Stand-in for the host platform's design object metrics: the host's own timing metrics, not kept here.
package com.torneno.monitoring;

import com.torneno.common.monitoring.Stopwatch;

public class MdoMetricsCollector {
    public void recordMetric(MdoMetricName name, Stopwatch stopwatch, String subsystem, String operation,
            boolean success, boolean read) {
    }
}
