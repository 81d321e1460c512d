// Stand-in for the host platform's object-query base for design object entities: queries one object type's rows through its data service and transformer.
package com.torneno.object.query;

import com.torneno.core.data.Dictionary;
import com.torneno.object.AppianObjectEntityService;
import com.torneno.object.transform.EntityPropertiesToDictionaryTransformer;
import com.torneno.security.user.service.UserService;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.type.TypeService;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

public abstract class EntityObjectTypeBaseImpl {
    private final AppianObjectEntityService entityService;
    private final EntityPropertiesToDictionaryTransformer transformer;
    private final Set<String> validObjectTypeFilters;

    public EntityObjectTypeBaseImpl(AppianObjectEntityService entityService, List<Class<?>> refClasses,
                                    EntityPropertiesToDictionaryTransformer transformer, TypeService typeService,
                                    UserService userService, Set<String> validObjectTypeFilters, Set<Long> typeIds,
                                    Set<QName> qNames, String filterVisitorName) {
        this.entityService = entityService;
        this.transformer = transformer;
        this.validObjectTypeFilters = Set.copyOf(validObjectTypeFilters);
    }

    /** One dictionary per object with one of the ids; none when the filter is not one of this type's. */
    public List<Dictionary> query(String objectTypeFilter, Set<Long> ids, PagingInfo pagingInfo) {
        if (!validObjectTypeFilters.contains(objectTypeFilter)) {
            return List.of();
        }
        return entityService.getColumnsById(ids, pagingInfo, EntityPropertiesToDictionaryTransformer.PROPERTY_NAMES)
                .getRows().stream().map(transformer::transform).toList();
    }

    public abstract Collection<Long> getTypeIds();
}
