// Stand-in for xUtils 2's WhereBuilder (not served by any registry): builds a WHERE clause whose
// values are bound as parameters; only column names and checked operators go into the SQL text.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WhereBuilder {
    private static final List<String> OPERATORS = Arrays.asList("=", ">", "<", "!=", ">=", "<=", "like");

    private final List<String> columns = new ArrayList<String>();
    private final List<String> operators = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().and(columnName, op, value);
    }

    /** Adds a condition joined to the previous ones with AND. */
    public WhereBuilder and(String columnName, String op, Object value) {
        columns.add(columnName);
        operators.add(op);
        values.add(value);
        return this;
    }

    /**
     * Returns the conditions as SQL (without the WHERE keyword) and appends their values, in order,
     * to {@code args}. Throws when an operator is not one of = > < != >= <= like.
     */
    public String toSql(List<Object> args) throws DbException {
        StringBuilder sql = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            String op = operators.get(i) == null ? "" : operators.get(i).trim().toLowerCase();
            if (!OPERATORS.contains(op)) {
                throw new DbException("unsupported operator: " + operators.get(i));
            }
            if (i > 0) {
                sql.append(" AND ");
            }
            sql.append(DbIdentifiers.quote(columns.get(i)));
            Object value = values.get(i);
            if (value == null && op.equals("=")) {
                sql.append(" IS NULL");
            } else if (value == null && op.equals("!=")) {
                sql.append(" IS NOT NULL");
            } else {
                sql.append(' ').append(op.equals("like") ? "LIKE" : op).append(" ?");
                args.add(value);
            }
        }
        return sql.toString();
    }
}
