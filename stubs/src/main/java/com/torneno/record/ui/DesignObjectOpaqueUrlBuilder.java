// Stand-in for the host platform's builder of opaque design object links, handed to the edit link builders.
package com.torneno.record.ui;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

public class DesignObjectOpaqueUrlBuilder {
    /** A designer link that does not show the uuid: the content type, then the uuid encoded in URL-safe Base64. */
    public String build(ContentUuidWithType content) {
        return "/design/" + content.contentType().name().toLowerCase(Locale.ROOT) + "/"
                + Base64.getUrlEncoder().withoutPadding().encodeToString(content.uuid().getBytes(StandardCharsets.UTF_8));
    }
}
