// Stand-in for afinal's FinalDb: keeps plain entity objects in one SQLite database ("afinal.db").
// Table = entity class name with '.' as '_'; columns = the entity's non-static String/int/long/boolean
// fields; the field named "_id" (else "id") is the primary key, stored in column _id.
// where/orderBy/sql arguments are the caller's SQL fragments; entity values are bound as parameters.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinalDb {

    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<Class<?>, List<Field>>();
    private static FinalDb instance;

    private final Context appContext;
    private final SQLiteDatabase db;

    private FinalDb(Context appContext) {
        this.appContext = appContext;
        db = appContext.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
    }

    /** One database per application: every caller gets the same open database. */
    public static synchronized FinalDb create(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app || !instance.db.isOpen()) {
            instance = new FinalDb(app);
        }
        return instance;
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * Unlike afinal's save, which leaves the entity's key alone (saveBindId binds it there), this
     * one writes the new row id back into an unset int or long key.
     */
    public void save(Object entity) {
        Class<?> cls = entity.getClass();
        long rowId = db.insertOrThrow(checkTable(cls), "_id", toValues(entity, true));
        Field id = idField(cls);
        try {
            // A numeric key left unset gets the row id SQLite chose.
            if (id != null && isUnset(id.get(entity))) {
                if (id.getType() == int.class || id.getType() == Integer.class) {
                    id.set(entity, (int) rowId);
                } else if (id.getType() == long.class || id.getType() == Long.class) {
                    id.set(entity, rowId);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void update(Object entity) {
        String[] id = {String.valueOf(idValue(entity))};
        db.update(checkTable(entity.getClass()), toValues(entity, false), "_id=?", id);
    }

    public void update(Object entity, String where) {
        db.update(checkTable(entity.getClass()), toValues(entity, false), emptyToNull(where), null);
    }

    public void delete(Object entity) {
        deleteById(entity.getClass(), idValue(entity));
    }

    public void deleteById(Class<?> cls, Object id) {
        db.delete(checkTable(cls), "_id=?", new String[]{String.valueOf(id)});
    }

    public void deleteByWhere(Class<?> cls, String where) {
        db.delete(checkTable(cls), emptyToNull(where), null);
    }

    public void deleteAll(Class<?> cls) {
        db.delete(checkTable(cls), null, null);
    }

    public <T> T findById(Object id, Class<T> cls) {
        List<T> list = query(cls, "_id=?", new String[]{String.valueOf(id)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Class<T> cls) {
        return query(cls, null, null, null);
    }

    public <T> List<T> findAll(Class<T> cls, String orderBy) {
        return query(cls, null, null, orderBy);
    }

    public <T> List<T> findAllByWhere(Class<T> cls, String where) {
        return query(cls, where, null, null);
    }

    public <T> List<T> findAllByWhere(Class<T> cls, String where, String orderBy) {
        return query(cls, where, null, orderBy);
    }

    public <T> List<T> findAllBySql(Class<T> cls, String sql) {
        checkTable(cls);
        return toList(cls, db.rawQuery(sql, null));
    }

    private <T> List<T> query(Class<T> cls, String where, String[] args, String orderBy) {
        return toList(cls, db.query(checkTable(cls), null, emptyToNull(where), args, null, null, emptyToNull(orderBy)));
    }

    private <T> List<T> toList(Class<T> cls, Cursor c) {
        List<T> list = new ArrayList<T>();
        try {
            Constructor<T> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T obj = ctor.newInstance();
                for (Field f : fields(cls)) {
                    int i = c.getColumnIndex(column(cls, f));
                    Class<?> t = f.getType();
                    if (i < 0 || (c.isNull(i) && t.isPrimitive())) {
                        continue;
                    }
                    if (c.isNull(i)) {
                        f.set(obj, null);
                    } else if (t == String.class) {
                        f.set(obj, c.getString(i));
                    } else if (t == int.class || t == Integer.class) {
                        f.set(obj, c.getInt(i));
                    } else if (t == long.class || t == Long.class) {
                        f.set(obj, c.getLong(i));
                    } else {
                        f.set(obj, c.getInt(i) != 0);
                    }
                }
                list.add(obj);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot build " + cls.getName() + " from a row", e);
        } finally {
            c.close();
        }
        return list;
    }

    /** Creates the table when absent and returns its name. */
    private String checkTable(Class<?> cls) {
        String table = cls.getName().replace('.', '_');
        Field id = idField(cls);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (_id ")
                .append(id != null && id.getType() == String.class ? "TEXT" : "INTEGER").append(" PRIMARY KEY");
        for (Field f : fields(cls)) {
            if (f != id) {
                sql.append(", ").append(f.getName()).append(' ').append(sqlType(f));
            }
        }
        db.execSQL(sql.append(')').toString());
        return table;
    }

    private ContentValues toValues(Object entity, boolean withId) {
        ContentValues values = new ContentValues();
        Field id = idField(entity.getClass());
        try {
            for (Field f : fields(entity.getClass())) {
                Object v = f.get(entity);
                if (f == id && (!withId || isUnset(v))) {
                    continue;
                }
                String col = column(entity.getClass(), f);
                if (v == null) {
                    values.putNull(col);
                } else if (v instanceof Boolean) {
                    values.put(col, ((Boolean) v) ? 1 : 0);
                } else if (v instanceof Number) {
                    values.put(col, ((Number) v).longValue());
                } else {
                    values.put(col, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private Object idValue(Object entity) {
        Field id = idField(entity.getClass());
        if (id == null) {
            throw new IllegalStateException(entity.getClass().getName() + " has no _id or id field");
        }
        try {
            return id.get(entity);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean isUnset(Object v) {
        return v == null || (v instanceof Number && ((Number) v).longValue() == 0);
    }

    /**
     * The key is always stored in column _id here, whatever the field is named, while afinal names
     * the key column after the key field.
     */
    private static String column(Class<?> cls, Field f) {
        return f == idField(cls) ? "_id" : f.getName();
    }

    private static String sqlType(Field f) {
        return f.getType() == String.class ? "TEXT" : "INTEGER";
    }

    /** The field named "_id", else the one named "id", else null. */
    private static Field idField(Class<?> cls) {
        Field id = null;
        for (Field f : fields(cls)) {
            if (f.getName().equals("_id")) {
                return f;
            } else if (f.getName().equals("id")) {
                id = f;
            }
        }
        return id;
    }

    /** Stored fields (non-static, non-transient String/int/long/boolean up the class chain), found once per class. */
    private static synchronized List<Field> fields(Class<?> cls) {
        List<Field> list = FIELDS.get(cls);
        if (list == null) {
            list = new ArrayList<Field>();
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    Class<?> t = f.getType();
                    int m = f.getModifiers();
                    if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()
                            && (t == String.class || t == int.class || t == Integer.class || t == long.class
                            || t == Long.class || t == boolean.class || t == Boolean.class)) {
                        f.setAccessible(true);
                        list.add(f);
                    }
                }
            }
            FIELDS.put(cls, list);
        }
        return list;
    }

    private static String emptyToNull(String s) {
        return s == null || s.trim().length() == 0 ? null : s;
    }
}
