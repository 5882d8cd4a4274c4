// Stand-in for LitePal (org.litepal), an ORM on Android's SQLite (not served by any reachable registry).
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LitePal {
    private static Context context;
    private static SQLiteDatabase db;

    public static void initialize(Context c) {
        Context a = c.getApplicationContext();
        context = a == null ? c : a;
        db = null;
    }

    public static <T extends LitePalSupport> List<T> findAll(Class<T> c) {
        List<T> r = new ArrayList<>();
        List<Field> fs = fields(c);
        try (Cursor k = db(c).query(table(c), null, null, null, null, null, "id")) {
            while (k.moveToNext()) {
                T o = c.getDeclaredConstructor().newInstance();
                o.baseObjId = k.getLong(k.getColumnIndex("id"));
                for (Field f : fs) {
                    int i = k.getColumnIndex(f.getName());
                    if (i < 0 || k.isNull(i)) continue;
                    Class<?> t = f.getType();
                    Object v;
                    if (t == String.class) v = k.getString(i);
                    else if (is(t, int.class, Integer.class)) v = k.getInt(i);
                    else if (is(t, long.class, Long.class)) v = k.getLong(i);
                    else if (is(t, boolean.class, Boolean.class)) v = k.getInt(i) != 0;
                    else if (is(t, float.class, Float.class)) v = k.getFloat(i);
                    else v = k.getDouble(i);
                    f.set(o, v);
                }
                r.add(o);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return r;
    }

    static synchronized SQLiteDatabase db(Class<?> c) {
        // The file name is fixed in this stub, while LitePal takes the database name from its
        // litepal.xml configuration.
        if (db == null) db = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        StringBuilder s = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(c))
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields(c)) s.append(',').append(f.getName()).append(' ').append(type(f.getType()));
        // This runs on every call and never alters a table that already exists, so a field added
        // later gets no column; LitePal instead upgrades its tables when the configured version
        // number rises.
        db.execSQL(s.append(')').toString());
        return db;
    }

    static String table(Class<?> c) {
        return c.getSimpleName().toLowerCase(Locale.ROOT);
    }

    static List<Field> fields(Class<?> c) {
        List<Field> l = new ArrayList<>();
        for (; c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && type(f.getType()) != null) {
                    f.setAccessible(true);
                    l.add(f);
                }
            }
        }
        return l;
    }

    private static String type(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (is(t, int.class, Integer.class) || is(t, long.class, Long.class) || is(t, boolean.class, Boolean.class)) return "INTEGER";
        if (is(t, float.class, Float.class) || is(t, double.class, Double.class)) return "REAL";
        return null;
    }

    private static boolean is(Class<?> t, Class<?> a, Class<?> b) {
        return t == a || t == b;
    }
}
