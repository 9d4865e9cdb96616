// Stand-in for xUtils 2's DbUtils (not served by any registry): stores entity objects in a real
// SQLite database, one table per entity class, with every value bound as a parameter.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.DbIdentifiers;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {
    private static final String TAG = "DbUtils";

    /** Open databases by file path, so that create() for the same name shares one connection. */
    private static final Map<String, DbUtils> OPEN = new HashMap<String, DbUtils>();

    private final String path;
    private final SQLiteDatabase database;
    private final Set<String> createdTables = Collections.synchronizedSet(new HashSet<String>());

    private DbUtils(String path, SQLiteDatabase database) {
        this.path = path;
        this.database = database;
    }

    /** Opens (creating it if needed) the database {@code dbName} in the app's database folder. */
    public static DbUtils create(Context context, String dbName) {
        File file = context.getDatabasePath(dbName);
        String path = file.getAbsolutePath();
        synchronized (OPEN) {
            DbUtils db = OPEN.get(path);
            if (db != null && db.database.isOpen()) {
                return db;
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                Log.w(TAG, "cannot create " + dir);
            }
            db = new DbUtils(path, SQLiteDatabase.openOrCreateDatabase(file, null));
            OPEN.put(path, db);
            return db;
        }
    }

    /** Inserts the entity; throws when a row with the same primary key already exists. */
    public void save(Object entity) throws DbException {
        EntityTable table = EntityTable.of(entity.getClass());
        createTableIfNeeded(table);
        try {
            insert(table, entity, false);
        } catch (SQLException e) {
            throw new DbException("save into " + table.name + " failed: " + e.getMessage(), e);
        }
    }

    /** Inserts each entity, replacing the row that has the same primary key, in one transaction. */
    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        try {
            database.beginTransaction();
            try {
                for (Object entity : entities) {
                    EntityTable table = EntityTable.of(entity.getClass());
                    createTableIfNeeded(table);
                    insert(table, entity, true);
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (SQLException e) {
            throw new DbException("saveOrUpdateAll failed: " + e.getMessage(), e);
        }
    }

    /**
     * Runs the selector's query and returns new entity objects built from the rows; an empty list
     * when the entity's table does not exist yet.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        EntityTable table = EntityTable.of(selector.getEntityType());
        List<T> result = new ArrayList<T>();
        // A missing table gives an empty list here, whereas xUtils 2 returns null in that case.
        if (!tableExists(table)) {
            return result;
        }
        final List<Object> args = new ArrayList<Object>();
        String sql = selector.toSql(args);
        Cursor cursor = null;
        try {
            cursor = database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
                @Override
                public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
                                        SQLiteQuery query) {
                    bindArgs(query, args);
                    return new SQLiteCursor(driver, editTable, query);
                }
            }, sql, null, table.name);
            while (cursor.moveToNext()) {
                result.add((T) table.fromCursor(cursor));
            }
        } catch (SQLException e) {
            throw new DbException("findAll on " + table.name + " failed: " + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /** Deletes the rows of the entity's table that match the builder (all rows when it is null). */
    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        EntityTable table = EntityTable.of(entityType);
        if (!tableExists(table)) {
            return;
        }
        List<Object> args = new ArrayList<Object>();
        String sql = "DELETE FROM " + table.quotedName;
        if (whereBuilder != null) {
            sql += " WHERE " + whereBuilder.toSql(args);
        }
        SQLiteStatement statement = null;
        try {
            statement = database.compileStatement(sql);
            bindArgs(statement, args);
            statement.executeUpdateDelete();
        } catch (SQLException e) {
            throw new DbException("delete from " + table.name + " failed: " + e.getMessage(), e);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    public void close() {
        synchronized (OPEN) {
            if (OPEN.get(path) == this) {
                OPEN.remove(path);
            }
        }
        database.close();
    }

    /** Runs INSERT (or INSERT OR REPLACE) of the entity's stored fields, values bound as parameters. */
    private void insert(EntityTable table, Object entity, boolean replace) throws DbException {
        StringBuilder sql = new StringBuilder(replace ? "INSERT OR REPLACE INTO " : "INSERT INTO ")
                .append(table.quotedName).append(" (");
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < table.fields.size(); i++) {
            if (i > 0) {
                sql.append(", ");
                placeholders.append(", ");
            }
            sql.append(DbIdentifiers.quote(table.fields.get(i).getName()));
            placeholders.append('?');
        }
        sql.append(") VALUES (").append(placeholders).append(')');
        SQLiteStatement statement = database.compileStatement(sql.toString());
        try {
            bindArgs(statement, table.values(entity));
            statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    private boolean tableExists(EntityTable table) throws DbException {
        if (createdTables.contains(table.name)) {
            return true;
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{table.name});
            boolean exists = cursor.moveToFirst() && cursor.getInt(0) > 0;
            if (exists) {
                createdTables.add(table.name);
            }
            return exists;
        } catch (SQLException e) {
            throw new DbException("cannot read the schema: " + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void createTableIfNeeded(EntityTable table) throws DbException {
        if (createdTables.contains(table.name)) {
            return;
        }
        try {
            database.execSQL(table.createSql());
            createdTables.add(table.name);
        } catch (SQLException e) {
            throw new DbException("cannot create table " + table.name + ": " + e.getMessage(), e);
        }
    }

    private static void bindArgs(SQLiteProgram program, List<Object> args) {
        for (int i = 0; i < args.size(); i++) {
            Object value = args.get(i);
            int index = i + 1;
            if (value == null) {
                program.bindNull(index);
            } else if (value instanceof Boolean) {
                program.bindLong(index, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Float || value instanceof Double) {
                program.bindDouble(index, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                program.bindLong(index, ((Number) value).longValue());
            } else {
                program.bindString(index, value.toString());
            }
        }
    }

    /** The table an entity class maps to: its stored fields and the @Id primary key. */
    private static final class EntityTable {
        private static final Map<Class<?>, EntityTable> CACHE = new HashMap<Class<?>, EntityTable>();

        final Class<?> type;
        final String name;
        final String quotedName;
        final List<Field> fields = new ArrayList<Field>();
        Field idField;

        private EntityTable(Class<?> type) {
            this.type = type;
            this.name = DbIdentifiers.tableName(type);
            this.quotedName = DbIdentifiers.quote(name);
            // Fields of any type not listed in sqlType get no column and are skipped without a
            // warning, whereas xUtils 2 also converts types such as Date, byte[], short and char.
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                            || field.isSynthetic() || sqlType(field.getType()) == null) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                    // Only a field annotated with @Id becomes the key here, whereas xUtils 2 also
                    // takes a field named id or _id when no field is annotated. With no key at
                    // all, INSERT OR REPLACE never finds a row to replace, so each save adds
                    // another row.
                    if (idField == null && field.isAnnotationPresent(Id.class)) {
                        idField = field;
                    }
                }
            }
        }

        static EntityTable of(Class<?> type) {
            synchronized (CACHE) {
                EntityTable table = CACHE.get(type);
                if (table == null) {
                    table = new EntityTable(type);
                    CACHE.put(type, table);
                }
                return table;
            }
        }

        /** The SQLite column type for a stored field type, or null when the type is not stored. */
        static String sqlType(Class<?> t) {
            if (t == String.class) {
                return "TEXT";
            }
            if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                    || t == boolean.class || t == Boolean.class) {
                return "INTEGER";
            }
            if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
                return "REAL";
            }
            return null;
        }

        String createSql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quotedName).append(" (");
            for (int i = 0; i < fields.size(); i++) {
                Field field = fields.get(i);
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(DbIdentifiers.quote(field.getName())).append(' ').append(sqlType(field.getType()));
                // An int or long key is a plain PRIMARY KEY here, and insert always writes its
                // current value. xUtils 2 makes such a key AUTOINCREMENT and, on save, leaves the
                // column out and sets the new id on the entity. As a result, two new entities that
                // both hold id 0 clash here when saved.
                if (field == idField) {
                    sql.append(" PRIMARY KEY");
                }
            }
            return sql.append(')').toString();
        }

        /** The entity's stored field values, in column order. */
        List<Object> values(Object entity) throws DbException {
            List<Object> values = new ArrayList<Object>();
            try {
                for (Field field : fields) {
                    values.add(field.get(entity));
                }
            } catch (IllegalAccessException e) {
                throw new DbException("cannot read " + type.getName() + ": " + e.getMessage(), e);
            }
            return values;
        }

        Object fromCursor(Cursor cursor) throws DbException {
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object entity = constructor.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index < 0) {
                        continue;
                    }
                    Class<?> t = field.getType();
                    if (cursor.isNull(index)) {
                        if (!t.isPrimitive()) {
                            field.set(entity, null);
                        }
                    } else if (t == String.class) {
                        field.set(entity, cursor.getString(index));
                    } else if (t == int.class || t == Integer.class) {
                        field.set(entity, cursor.getInt(index));
                    } else if (t == long.class || t == Long.class) {
                        field.set(entity, cursor.getLong(index));
                    } else if (t == boolean.class || t == Boolean.class) {
                        field.set(entity, cursor.getInt(index) != 0);
                    } else if (t == float.class || t == Float.class) {
                        field.set(entity, cursor.getFloat(index));
                    } else {
                        field.set(entity, cursor.getDouble(index));
                    }
                }
                return entity;
            } catch (NoSuchMethodException e) {
                throw new DbException(type.getName() + " has no no-argument constructor", e);
            } catch (ReflectiveOperationException e) {
                throw new DbException("cannot build " + type.getName() + ": " + e.getMessage(), e);
            }
        }
    }
}
