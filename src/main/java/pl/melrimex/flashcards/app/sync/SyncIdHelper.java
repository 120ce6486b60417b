/*
 * Packs a time, counted in ten-millisecond units from baseTime, together with a per-sync offset
 * into one long id. The top bit marks an id as new, and comparisons ignore that bit.
 */
package pl.melrimex.flashcards.app.sync;

import java.util.Date;

public class SyncIdHelper {
    private static long counter = 0;

    // The time value sits above 23 bits of offset; the top bit is used as a flag.
    public static long makeId(long syncTime, int offset) {
        // The offset must stay below 2^23 or it spills into the time bits. For example, syncTime 5
        // and offset 3 give 5·2^23 + 3 = 41943043.
        long id = syncTime;
        id = id << 23;
        id += offset;
        return id;
    }

    /**
     * Works on a bare time value, not an id. For example, a value of 100 becomes baseTime + 1000
     * ms.
     */
    public static Date toDate(long value) {
        long time = value;
        time *= 10;
        time += baseTime;
        return new Date(time);
    }

    public static boolean sameId(long id1, long id2) {
        // OR-ing the flag bit into both sides compares the two ids with that bit ignored.
        return (id1 | (1l << 63)) == (id2 | (1l << 63));
    }

    static long baseTime = 1470009600000l;


    public static Date idToDate(long id) {
        id = stripFlag(id);
        // The shift cannot carry a sign bit down, because stripFlag has already cleared it.
        long time = id >> 23;
        time *= 10;
        time += baseTime;
        return new Date(time);
    }

    public static long markNew(long id) {
        return id | (1l << 63);
    }

    public static long stripFlag(long id) {
        return id & ((1l << 63) - 1);
    }

    public static boolean hasFlag(long id) {
        return (id & (1l << 63)) != 0;
    }
}
