// Stand-in for the host platform's property query: selected properties of the rows whose filter property is one of the values.
package com.torneno.common.query;

import com.torneno.suiteapi.common.paging.PagingInfo;

import java.util.Collection;
import java.util.List;

public class Query {
    private final List<String> propertyNames;
    private final String filterProperty;
    private final Collection<?> filterValues;
    private final PagingInfo pagingInfo;

    public Query(List<String> propertyNames, String filterProperty, Collection<?> filterValues, PagingInfo pagingInfo) {
        this.propertyNames = propertyNames;
        this.filterProperty = filterProperty;
        this.filterValues = filterValues;
        this.pagingInfo = pagingInfo;
    }

    public List<String> getPropertyNames() {
        return propertyNames;
    }

    public String getFilterProperty() {
        return filterProperty;
    }

    public Collection<?> getFilterValues() {
        return filterValues;
    }

    public PagingInfo getPagingInfo() {
        return pagingInfo;
    }
}
