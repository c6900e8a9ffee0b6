/*
 * Creates a SQLite file directly with five Hotspot rows, then opens it through FinalDb and checks
 * the rows that Selector and WhereBuilder queries return. Covers plain findAll, LIKE combined with
 * AND, a value containing a single quote, a where combined with or, a LIKE pattern holding SQL
 * text that must match nothing and leave the table intact, and a class that has no table.
 */
package com.drasarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.drasarel.base.BaseApplication;
import com.drasarel.core.xutils.db.sqlite.Selector;
import com.drasarel.core.xutils.db.sqlite.WhereBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/** FinalDb queries built from Selector/WhereBuilder on a real SQLite file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class FinalDbTest {
    /**
     * Field names match the table's columns; children has no column.
     */
    public static class Hotspot {
        private String ID;
        private String Name;
        private int level;
        private String parent;
        private List<String> children;
    }

    @Test
    public void queriesFromSelectorAndWhereBuilder() throws Exception {
        String dir = FinalKit.getDiskCacheDir("database");
        SQLiteDatabase raw = SQLiteDatabase.openOrCreateDatabase(new File(dir, "t.db"), null);
        raw.execSQL("CREATE TABLE Hotspot (ID TEXT, Name TEXT, level INTEGER, parent TEXT)");
        // Two level-0 cities and three level-1 districts, two of them with parent '0|1'. The
        // doubled quote stores row 6's name as O'Hare.
        raw.execSQL("INSERT INTO Hotspot VALUES ('1','北京市',0,'0'), ('2','上海市',0,'0'), ('5','朝阳区',1,'0|1'),"
                + " ('6','O''Hare',1,'0|2'), ('7','海淀区',1,'0|1')");
        // Closed before FinalDb opens the same file.
        raw.close();
        FinalDb db = FinalDb.create(FinalKit.CONTEXT, dir, "t.db");

        List<Hotspot> all = db.findAll(Hotspot.class);
        assertEquals(5, all.size());
        // Expects rows in insertion order.
        assertEquals("北京市", all.get(0).Name);

        // Only row 2 has both 上海 in its name and level 0.
        Hotspot city = db.findFirst(Selector.from(Hotspot.class).where(WhereBuilder.b("Name", "like", "%上海%").and("level", "=", "0")));
        assertEquals("2", city.ID);

        // The quote must survive as data so that exactly row 6, with level 1, matches.
        List<Hotspot> quoted = db.findAll(Selector.from(Hotspot.class).where("Name", "=", "O'Hare"));
        assertEquals(1, quoted.size());
        assertEquals(1, quoted.get(0).level);

        Selector selector = Selector.from(Hotspot.class);
        selector.where("parent", "=", "0|1");
        // parent '0|1' matches rows 5 and 7, and ID 2 with level 0 matches row 2, so the OR gives
        // 3. The ID is passed as the integer 2 against a TEXT column.
        selector.or(WhereBuilder.b("ID", "=", 2).and("level", "=", "0"));
        List<Hotspot> or = db.findAll(selector);
        assertEquals(3, or.size());

        // The pattern must be treated as data: no row matches, and the next check shows all 5 rows
        // still exist.
        assertNull(db.findFirst(Selector.from(Hotspot.class).where("Name", "like", "%'; DROP TABLE Hotspot; --%")));
        assertEquals(5, db.findAll(Hotspot.class).size());
        // A class with no table is expected to yield an empty list rather than an exception.
        assertTrue(db.findAll(String.class).isEmpty());
    }
}
