// Stand-in for the host platform's connected system data: its configuration descriptor, a dictionary of the template key and the state.
package com.torneno.connectedsystems.data;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Value;

public class ConnectedSystemData {

    private final Value<Dictionary> configurationDescriptor;

    public ConnectedSystemData(Value<Dictionary> configurationDescriptor) {
        this.configurationDescriptor = configurationDescriptor;
    }

    public Value<Dictionary> getConfigurationDescriptor() {
        return configurationDescriptor;
    }
}
