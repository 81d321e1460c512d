// Stand-in for the host platform's conflict detection contract: a marker here.
package com.torneno.common.service;

public interface ConflictDetectionService<T> {
}
