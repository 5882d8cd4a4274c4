// Stand-in for LitePalSupport of LitePal (org.litepal; not served by any reachable registry).
package org.litepal;

import android.content.ContentValues;
import java.io.Serializable;
import java.lang.reflect.Field;

public abstract class LitePalSupport implements Serializable {
    protected long baseObjId;

    public boolean save() {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : LitePal.fields(getClass())) {
                String n = f.getName();
                Object v = f.get(this);
                if (v == null) cv.putNull(n);
                else if (v instanceof String) cv.put(n, (String) v);
                else if (v instanceof Integer) cv.put(n, (Integer) v);
                else if (v instanceof Long) cv.put(n, (Long) v);
                else if (v instanceof Boolean) cv.put(n, (Boolean) v);
                else if (v instanceof Float) cv.put(n, (Float) v);
                else cv.put(n, (Double) v);
            }
        } catch (IllegalAccessException e) {
            return false;
        }
        String t = LitePal.table(getClass());
        if (baseObjId > 0) {
            return LitePal.db(getClass()).update(t, cv, "id=?", new String[]{"" + baseObjId}) > 0;
        }
        long id = LitePal.db(getClass()).insert(t, "id", cv);
        if (id < 0) return false;
        baseObjId = id;
        return true;
    }

    /**
     * This deletes only this object's own row, while LitePal's delete also removes the rows of
     * associated models and counts them in its result.
     */
    public int delete() {
        if (baseObjId <= 0) return 0;
        int n = LitePal.db(getClass()).delete(LitePal.table(getClass()), "id=?", new String[]{"" + baseObjId});
        baseObjId = 0;
        return n;
    }
}
