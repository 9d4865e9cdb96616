// Stand-in for xUtils 2's Selector (not served by any registry): describes a SELECT on an entity's
// table (conditions, order, limit) for DbUtils.findAll, with every value bound as a parameter.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class Selector {
    private final Class<?> entityType;
    private WhereBuilder whereBuilder;
    private String orderColumn;
    private boolean orderDesc;
    private int limit = -1;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        whereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        if (whereBuilder == null) {
            return where(columnName, op, value);
        }
        whereBuilder.and(columnName, op, value);
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderColumn = columnName;
        orderDesc = desc;
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** Returns the SELECT statement and appends its bound values, in order, to {@code args}. */
    public String toSql(List<Object> args) throws DbException {
        StringBuilder sql = new StringBuilder("SELECT * FROM ")
                .append(DbIdentifiers.quote(DbIdentifiers.tableName(entityType)));
        if (whereBuilder != null) {
            sql.append(" WHERE ").append(whereBuilder.toSql(args));
        }
        if (orderColumn != null) {
            sql.append(" ORDER BY ").append(DbIdentifiers.quote(orderColumn))
                    .append(orderDesc ? " DESC" : " ASC");
        }
        if (limit >= 0) {
            sql.append(" LIMIT ?");
            args.add(Integer.valueOf(limit));
        }
        return sql.toString();
    }
}
