// Stand-in for the host platform's object-query base for design object entities: the data service, reference classes, transformer and type ids of one object type.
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

public class EntityObjectTypeBaseImpl {
    private final AppianObjectEntityService entityService;
    private final List<Class<?>> refClasses;
    private final EntityPropertiesToDictionaryTransformer transformer;
    private final TypeService typeService;
    private final UserService userService;
    private final Set<String> validObjectTypeFilters;
    private final Set<Long> typeIds;
    private final Set<QName> qNames;
    private final String filterVisitorName;

    public EntityObjectTypeBaseImpl(AppianObjectEntityService entityService, List<Class<?>> refClasses,
                                    EntityPropertiesToDictionaryTransformer transformer, TypeService typeService,
                                    UserService userService, Set<String> validObjectTypeFilters, Set<Long> typeIds,
                                    Set<QName> qNames, String filterVisitorName) {
        this.entityService = entityService;
        this.refClasses = List.copyOf(refClasses);
        this.transformer = transformer;
        this.typeService = typeService;
        this.userService = userService;
        this.validObjectTypeFilters = Set.copyOf(validObjectTypeFilters);
        this.typeIds = Set.copyOf(typeIds);
        this.qNames = Set.copyOf(qNames);
        this.filterVisitorName = filterVisitorName;
    }

    /** One dictionary per object with one of the ids; none when the filter is not one of this type's. */
    public List<Dictionary> query(String objectTypeFilter, Set<Long> ids, PagingInfo pagingInfo) {
        if (!validObjectTypeFilters.contains(objectTypeFilter)) {
            return List.of();
        }
        return entityService.getColumnsById(ids, pagingInfo, EntityPropertiesToDictionaryTransformer.PROPERTY_NAMES)
                .getRows().stream().map(transformer::transform).toList();
    }

    public Collection<Long> getTypeIds() {
        return typeIds;
    }
}
