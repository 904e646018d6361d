// Stand-in for LitePal's ClusterQuery (org.litepal.crud): a query built by DataSupport.where and order.
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

    String where;
    String[] args;
    String order;

    public ClusterQuery order(String column) {
        order = column;
        return this;
    }

    public <T extends DataSupport> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, this, null);
    }

    /** The first matching row (by order, else by id), or null. */
    public <T extends DataSupport> T findFirst(Class<T> modelClass) {
        List<T> rows = DataSupport.query(modelClass, this, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }
}
