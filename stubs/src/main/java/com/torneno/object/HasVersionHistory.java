// Stand-in for the host platform's contract of an object that carries a version uuid.
package com.torneno.object;

public interface HasVersionHistory {
    String getVersionUuid();

    void setVersionUuid(String versionUuid);
}
