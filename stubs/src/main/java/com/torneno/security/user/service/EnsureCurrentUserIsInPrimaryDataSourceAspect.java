// Stand-in for the host platform's aspect that syncs the current user to the primary data source: a marker here.
package com.torneno.security.user.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class EnsureCurrentUserIsInPrimaryDataSourceAspect {
    private EnsureCurrentUserIsInPrimaryDataSourceAspect() {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface RequiresCurrentUserInPrimaryDataSource {
    }
}
