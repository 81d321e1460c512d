// Stand-in for the host platform's builder of design object edit links for one content type.
package com.torneno.object.transform;

import com.torneno.core.expr.portable.environment.SettingsProvider;
import com.torneno.record.ui.ContentUuidWithType;
import com.torneno.record.ui.DesignObjectOpaqueUrlBuilder;

public class DesignObjectEditLinkBuilder {
    private final ContentUuidWithType.ContentType contentType;
    private final DesignObjectOpaqueUrlBuilder urlBuilder;

    public DesignObjectEditLinkBuilder(ContentUuidWithType.ContentType contentType, DesignObjectOpaqueUrlBuilder urlBuilder,
                                       SettingsProvider settingsProvider) {
        this.contentType = contentType;
        this.urlBuilder = urlBuilder;
    }

    public String build(String uuid) {
        return urlBuilder.build(new ContentUuidWithType(uuid, contentType));
    }
}
