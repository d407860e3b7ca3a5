/*
 * Checks RecordStorage on empty in-memory stores. The first read of a missing value stores the
 * default it was given and returns it. Later reads return the stored value, and the last write
 * wins.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** In a JVM of its own (see the pom), so every store starts empty. */
public class RecordStorageTest {

    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Test
    public void firstReadSeedsItsOwnStoreThenWrittenValuesComeBack() {
        RecordStorage store = new RecordStorage();
        store.writeInt("rs_best_score", 50);
        assertEquals(7, store.readInt("rs_current_score", 7));
        // The first read stored 7, so the new default of 0 is ignored.
        assertEquals(7, store.readInt("rs_current_score", 0));
        assertEquals(50, store.readInt("rs_best_score", 0));
        store.writeInt("rs_current_score", 123);
        store.writeInt("rs_current_score", -4);
        assertEquals(-4, store.readInt("rs_current_score", 0));
    }

    @Test
    public void firstBoardLoadSeedsTheDefaultThenSavedBoardsComeBack() {
        RecordStorage store = new RecordStorage();
        assertEquals("0 0", store.loadBoardState("0 0"));
        // The first load stored "0 0", so the default "2 2" has no effect.
        assertEquals("0 0", store.loadBoardState("2 2"));
        assertTrue(RecordStorage.saveBoardState("2 4 "));
        assertTrue(RecordStorage.saveBoardState("8 16 "));
        assertEquals("8 16 ", store.loadBoardState("0 0"));
    }
}
