// Stand-in for the host platform's list of span tags allowed to carry free text.
package com.torneno.tracing.allow;

public enum AllowedStringTags {
    messageExecutorUuid
}
