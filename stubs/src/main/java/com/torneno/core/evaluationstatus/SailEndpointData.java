// Stand-in for the host platform's description of what an evaluation runs for.
package com.torneno.core.evaluationstatus;

public interface SailEndpointData {
    EndpointType getEndpointType();

    enum EndpointType {
        MESSAGE_EXECUTOR
    }
}
