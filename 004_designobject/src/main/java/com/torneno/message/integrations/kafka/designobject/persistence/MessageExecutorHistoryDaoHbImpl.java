/*
 * Reads message executor history rows through Hibernate criteria and stamps each returned row with
 * a version number and the total version count. getVersionIdToVersionNumMapping lists every id for
 * a uuid in ascending order and numbers them 1, 2 and so on. It gives the highest id -1, and the
 * count is the number of ids. Both list methods load their rows and then call
 * populateVersionNumber, which runs a second id query using the first row's uuid. getLatestByUuid
 * picks the highest id itself and sets -1 along with a row count.
 */
package com.torneno.message.integrations.kafka.designobject.persistence;

import com.torneno.common.CastUtil;
import com.torneno.message.integrations.kafka.designobject.MessageExecutorHistoryEntity;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoHbImpl;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class MessageExecutorHistoryDaoHbImpl extends GenericDaoHbImpl<MessageExecutorHistoryEntity, Long> implements MessageExecutorHistoryDao {

    protected MessageExecutorHistoryDaoHbImpl(DaoContext daoContext) {
        super(daoContext);
    }

    public Class<? extends MessageExecutorHistoryEntity> getEntityClass() {
        return MessageExecutorHistoryEntity.class;
    }

    @Override
    public List<MessageExecutorHistoryEntity> getAllByMessageExecutorId(Long messageExecutorId) {
        Criteria criteria = getSession().createCriteria(getEntityName());
        criteria.add(Restrictions.eq("messageExecutorId", messageExecutorId));
        criteria.addOrder(Order.asc("id"));
        // Version numbers come from every history row sharing the first row's uuid, not only from
        // the rows returned here.
        List<MessageExecutorHistoryEntity> historicalVersions = CastUtil.cast(criteria.list());
        populateVersionNumber(historicalVersions);
        return historicalVersions;
    }

    public List<MessageExecutorHistoryEntity> getAllByUuidWithPaging(String uuid, PagingInfo pagingInfo){
        Criteria criteria = getSession().createCriteria(getEntityName());
        criteria.add(Restrictions.eq("uuid", uuid));
        // pagingInfo is read directly here, so it must not be null, even though
        // getOrderFromPagingInfo accepts null.
        criteria.setMaxResults(pagingInfo.getBatchSize());
        criteria.setFirstResult(pagingInfo.getStartIndex());
        // Only the first sort entry is applied; when there is none, rows are ordered by ascending
        // id.
        criteria.addOrder(getOrderFromPagingInfo(pagingInfo));

        List<MessageExecutorHistoryEntity> historicalVersions = CastUtil.cast(criteria.list());
        populateVersionNumber(historicalVersions);
        return historicalVersions;
    }

    @Override
    public MessageExecutorHistoryEntity getLatestByUuid(String uuid){
        Criteria criteria = getSession().createCriteria(getEntityName());
        criteria.add(Restrictions.eq("uuid", uuid));
        criteria.addOrder(Order.desc("id"));
        // Descending id order with a single result selects the newest row, and uniqueResult
        // returns null when the uuid has no history.
        criteria.setMaxResults(1);
        MessageExecutorHistoryEntity historicalVersion = CastUtil.cast(criteria.uniqueResult());
        if (historicalVersion != null) {
            // -1 is the same marker that getVersionIdToVersionNumMapping gives the highest id.
            historicalVersion.setVersionNumber(-1);
            historicalVersion.setLatestVersionNumber(getMaxVersionNumber(uuid));
        }
        return historicalVersion;
    }

    private Integer getMaxVersionNumber(String uuid) {
        Criteria criteria = getSession().createCriteria(getEntityName());
        criteria.add(Restrictions.eq("uuid", uuid));
        criteria.setProjection(Projections.rowCount());
        // The rowCount projection returns a Long. Because numbering starts at 1, the row count
        // equals the highest version number.
        return ((Long) criteria.uniqueResult()).intValue();
    }

    private Order getOrderFromPagingInfo(PagingInfo pagingInfo) {
        if (pagingInfo != null) {
            List<SortInfo> sortInfoList = pagingInfo.getSort();
            if (sortInfoList != null && !sortInfoList.isEmpty()) {
                SortInfo sortInfo = sortInfoList.get(0);
                // The field name is passed to Order unchanged as a Hibernate property name.
                String field = sortInfo.getField();
                if (sortInfo.isAscending()) {
                    return Order.asc(field);
                } else {
                    return Order.desc(field);
                }
            }
        }
        return Order.asc("id");
    }

    private void populateVersionNumber(List<MessageExecutorHistoryEntity> historicalVersions) {
        if (historicalVersions != null && historicalVersions.size() > 0) {
            String uuid = historicalVersions.get(0).getUuid();
            Map<Long, Integer> historicalVersionIdsWithVersionNumber = getVersionIdToVersionNumMapping(uuid);
            // numVersions counts every version of the uuid, not the size of the current page.
            int numVersions = historicalVersionIdsWithVersionNumber.size();
            for (MessageExecutorHistoryEntity historicalVersion : historicalVersions) {
                historicalVersion.setVersionNumber(historicalVersionIdsWithVersionNumber.get(historicalVersion.getId()));
                historicalVersion.setLatestVersionNumber(numVersions);
            }
        }
    }

    public Map<Long, Integer> getVersionIdToVersionNumMapping(String uuid) {
        List<Long> historicalVersionsInAscendingOrder = getAllIdsByUuid(uuid);

        Map<Long, Integer> historicalVersionIdsWithVersionNumber = new HashMap<>();

        // The newest version is numbered -1, older ones count up from 1
        int maxVersion = historicalVersionsInAscendingOrder.size();
        for (int i = 1; i <= maxVersion; i++) {
            // Example: ids 10, 14 and 20 map to 10→1, 14→2 and 20→-1 (since i equals maxVersion
            // 3); an empty id list gives an empty map.
            historicalVersionIdsWithVersionNumber.put(historicalVersionsInAscendingOrder.get(i - 1), i == maxVersion ? -1 : i);
        }

        return historicalVersionIdsWithVersionNumber;
    }

    public List<Long> getAllIdsByUuid(String uuid) {
        Criteria criteria = getSession().createCriteria(getEntityName());
        criteria.add(Restrictions.eq("uuid", uuid));
        criteria.addOrder(Order.asc("id"));
        // The projection returns only primary keys in ascending order, and the version numbering
        // depends on that order.
        criteria.setProjection(Projections.id());

        return CastUtil.cast(criteria.list());
    }

    @Override
    public void deleteByMessageExecutorId(Long messageExecutorId) {
        // Deletes every history row whose messageExecutorId matches, through the base class's
        // property-based delete.
        super.deleteByProperty("messageExecutorId", messageExecutorId);
    }

}
