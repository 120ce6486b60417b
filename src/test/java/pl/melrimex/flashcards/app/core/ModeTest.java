package pl.melrimex.flashcards.app.core;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ModeTest {

    /** Which hasFlag helpers answer true, as the flag values they are named after. */
    private static int readBack(int modes) {
        int[] flags = {0x1, 0x4, 0x8, 0x10, 0x20, 0x40, 0x80, 0x100, 0x200, 0x400};
        boolean[] has = {Mode.hasFlag1(modes), Mode.hasFlag4(modes), Mode.hasFlag8(modes), Mode.hasFlag10(modes),
                Mode.hasFlag20(modes), Mode.hasFlag40(modes), Mode.hasFlag80(modes), Mode.hasFlag100(modes),
                Mode.hasFlag200(modes), Mode.hasFlag400(modes)};
        int result = 0;
        for (int i = 0; i < flags.length; i++) {
            if (has[i]) result |= flags[i];
        }
        return result;
    }

    @Test
    public void eachHelperReadsItsOwnHexFlag() {
        for (int flag : new int[]{1, 4, 8, 16, 32, 64, 128, 256, 512, 1024}) {
            assertEquals(flag, readBack(flag));
        }
        assertEquals(0, readBack(2));
        assertEquals(0x7FD, readBack(0xFFFF & ~2));
    }

    @Test
    public void setOrClearTouchesOnlyTheGivenFlags() {
        assertEquals(64 | 256, Mode.setOrClearFlags(64, 256, true));
        assertEquals(64 | 4, Mode.setOrClearFlags(64 | 4 | 256, 256, false));
        assertEquals(64, Mode.setOrClearFlags(64, 256, false));
        assertEquals(64 | 256, Mode.setOrClearFlags(64 | 256, 256, true));
    }
}
