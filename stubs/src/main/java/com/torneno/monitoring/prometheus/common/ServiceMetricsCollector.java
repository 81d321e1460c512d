// Stand-in for the host platform's metrics collector base: builds Prometheus collectors under a subsystem and registers them in the default registry.
package com.torneno.monitoring.prometheus.common;

import io.prometheus.client.Counter;
import io.prometheus.client.Gauge;
import io.prometheus.client.Histogram;

public abstract class ServiceMetricsCollector {
    private static final String NAMESPACE = "host";

    private final String subsystem;

    protected ServiceMetricsCollector(String subsystem) {
        this.subsystem = subsystem;
    }

    protected Histogram buildHistogram(String name, String help, double[] buckets, String... labelNames) {
        return Histogram.build().namespace(NAMESPACE).subsystem(subsystem).name(name).help(help)
            .buckets(buckets).labelNames(labelNames).register();
    }

    protected Counter buildCounter(String name, String help, String... labelNames) {
        return Counter.build().namespace(NAMESPACE).subsystem(subsystem).name(name).help(help)
            .labelNames(labelNames).register();
    }

    protected Gauge buildGauge(String name, String help, String... labelNames) {
        return Gauge.build().namespace(NAMESPACE).subsystem(subsystem).name(name).help(help)
            .labelNames(labelNames).register();
    }
}
