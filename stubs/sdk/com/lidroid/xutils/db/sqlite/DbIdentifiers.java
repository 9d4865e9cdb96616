// Part of the stand-in for xUtils 2's database layer (not served by any registry): quotes SQL
// identifiers (table and column names, which come from code) for DbUtils, Selector and WhereBuilder.
package com.lidroid.xutils.db.sqlite;

public final class DbIdentifiers {
    private DbIdentifiers() {
    }

    /** Quotes an identifier for SQLite, doubling any embedded double quote. */
    public static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }

    /** The table name of an entity class: its full name with '.' replaced by '_'. */
    public static String tableName(Class<?> entityType) {
        return entityType.getName().replace('.', '_');
    }
}
