// Stand-in for the host platform's stopwatch: handed to the metrics collector, which keeps no timings here.
package com.torneno.common.monitoring;

public class Stopwatch {
}
