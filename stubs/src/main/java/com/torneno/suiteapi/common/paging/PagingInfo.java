// Stand-in for the host platform's paging info: start index, batch size and sort order.
package com.torneno.suiteapi.common.paging;

import java.util.List;

public class PagingInfo {
    private final int startIndex;
    private final int batchSize;
    private final List<SortInfo> sort;

    public PagingInfo(int startIndex, int batchSize) {
        this.startIndex = startIndex;
        this.batchSize = batchSize;
        this.sort = List.of();
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public List<SortInfo> getSort() {
        return sort;
    }
}
