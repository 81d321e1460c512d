// Stand-in for the host platform's DAO contract: basic entity storage by id.
package com.torneno.common.persistence;

import java.io.Serializable;

public interface SpringDao<T, ID extends Serializable> {
    T get(ID id);

    ID create(T entity);

    void update(T entity);

    void delete(ID id);

    void deleteAll();

    void evict(T entity);
}
