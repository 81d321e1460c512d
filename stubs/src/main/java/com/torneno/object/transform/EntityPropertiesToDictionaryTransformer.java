// Stand-in for the host platform's transformer of design object entity properties into dictionaries for one object type.
package com.torneno.object.transform;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.DictionaryBuilder;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.environment.SettingsProvider;

import java.util.List;
import java.util.Map;

public class EntityPropertiesToDictionaryTransformer {
    /** The entity properties a row is read with. */
    public static final List<String> PROPERTY_NAMES = List.of("id", "uuid", "name", "description");

    private final Type<?> type;
    private final String iconPath;
    private final DesignObjectEditLinkBuilder editLinkBuilder;
    private final String objectTypeFilter;

    public EntityPropertiesToDictionaryTransformer(Type<?> type, String iconPath, DesignObjectEditLinkBuilder editLinkBuilder,
                                                   String objectTypeFilter, EntityRoleHelper roleHelper,
                                                   SettingsProvider settingsProvider) {
        this.type = type;
        this.iconPath = iconPath;
        this.editLinkBuilder = editLinkBuilder;
        this.objectTypeFilter = objectTypeFilter;
    }

    /** The row as a dictionary: its reference id, uuid, name, description, object type, icon and edit link. */
    @SuppressWarnings("unchecked")
    public Dictionary transform(Map<String, Object> row) {
        String uuid = (String) row.get("uuid");
        return DictionaryBuilder.builder()
                .put("id", ((Type<Integer>) type).valueOf(((Number) row.get("id")).intValue()))
                .put("uuid", Type.STRING.valueOf(uuid))
                .put("name", Type.STRING.valueOf((String) row.get("name")))
                .put("description", Type.STRING.valueOf((String) row.get("description")))
                .put("objectType", Type.STRING.valueOf(objectTypeFilter))
                .put("icon", Type.STRING.valueOf(iconPath))
                .put("editLink", Type.STRING.valueOf(editLinkBuilder.build(uuid)))
                .build();
    }
}
