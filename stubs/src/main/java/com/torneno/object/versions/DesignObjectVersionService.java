// Stand-in for the host platform's design object version service: version rows kept through Hibernate.
package com.torneno.object.versions;

import com.torneno.rdbms.hb.DaoContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.hibernate.Session;

public class DesignObjectVersionService {
    private static final String BY_OBJECTS =
            "from DesignObjectVersion v where v.objectUuid in (:uuids) order by v.id";

    private final DaoContext daoContext;

    public DesignObjectVersionService(DaoContext daoContext) {
        this.daoContext = daoContext;
    }

    private Session session() {
        return daoContext.getSessionFactory().getCurrentSession();
    }

    public List<DesignObjectVersion> findByObjectUuidOrderedById(String objectUuid) {
        return new ArrayList<>(session().createQuery(BY_OBJECTS, DesignObjectVersion.class)
                .setParameterList("uuids", List.of(objectUuid)).list());
    }

    public DesignObjectVersion create(String objectUuid, String versionUuid, QName type) {
        DesignObjectVersion version = new DesignObjectVersion(objectUuid, versionUuid, type.toString());
        session().save(version);
        return version;
    }

    /** Stores the versions whose object and version uuid pair is not stored yet. */
    public void createDistinctVersions(List<DesignObjectVersion> versions) {
        if (versions == null) {
            return;
        }
        for (DesignObjectVersion v : versions) {
            boolean stored = !session().createQuery(
                            "select v.id from DesignObjectVersion v where v.objectUuid = :o and v.versionUuid = :v")
                    .setParameter("o", v.getObjectUuid()).setParameter("v", v.getVersionUuid())
                    .setMaxResults(1).list().isEmpty();
            if (!stored) {
                session().save(new DesignObjectVersion(v.getObjectUuid(), v.getVersionUuid(), v.getTypeQName()));
            }
        }
    }

    /** Version uuids per object uuid, oldest first; objects without versions are left out. */
    public Map<String, List<String>> getVersionHistoryByUuid(Set<String> objectUuids) {
        Map<String, List<String>> result = new LinkedHashMap<>();
        if (objectUuids == null || objectUuids.isEmpty()) {
            return result;
        }
        for (DesignObjectVersion v : session().createQuery(BY_OBJECTS, DesignObjectVersion.class)
                .setParameterList("uuids", objectUuids).list()) {
            result.computeIfAbsent(v.getObjectUuid(), k -> new ArrayList<>()).add(v.getVersionUuid());
        }
        return result;
    }
}
