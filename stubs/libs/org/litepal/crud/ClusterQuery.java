// Stand-in for LitePal's ClusterQuery (org.litepal.crud): a query built by DataSupport.where/order/limit.
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

    String where;
    String[] args;
    String order;
    String limit;

    public ClusterQuery order(String column) {
        order = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        limit = String.valueOf(value);
        return this;
    }

    public <T extends DataSupport> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, this, limit);
    }

    /** The first matching row (by order, else by id), or null. */
    public <T extends DataSupport> T findFirst(Class<T> modelClass) {
        List<T> rows = DataSupport.query(modelClass, this, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public int count(Class<?> modelClass) {
        return DataSupport.count(modelClass, where, args);
    }
}
