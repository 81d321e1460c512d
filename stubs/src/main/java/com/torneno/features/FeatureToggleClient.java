// Stand-in for the host platform's feature toggle client: answers from registered definitions, overridden by a system property of the same key.
package com.torneno.features;

import com.torneno.features.internal.FeatureToggleDefinition;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

public class FeatureToggleClient {

    private final Map<String, Boolean> defaults;

    public FeatureToggleClient(Collection<FeatureToggleDefinition> definitions) {
        this.defaults = definitions.stream()
            .collect(Collectors.toMap(FeatureToggleDefinition::key, FeatureToggleDefinition::defaultValue));
    }

    /** A system property of the key wins; otherwise the registered default; an unknown key is off. */
    public boolean isFeatureEnabled(String key) {
        String override = System.getProperty(key);
        return override != null ? Boolean.parseBoolean(override) : defaults.getOrDefault(key, false);
    }
}
