// Stand-in for the host platform's feature toggle definition: a toggle key and its default.
package com.torneno.features.internal;

public record FeatureToggleDefinition(String key, boolean defaultValue) {
}
