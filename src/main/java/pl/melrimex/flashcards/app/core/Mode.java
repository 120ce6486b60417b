package pl.melrimex.flashcards.app.core;

/**
 * Flags of Learn.modes; the hex digits of each name are the flag value.
 */
public final class Mode {
    private Mode() {
    }

    /** Only pronunciation. */
    public static boolean hasFlag1(int modes) {
        return (modes & 0x1) != 0;
    }

    /** Multiple choice. */
    public static boolean hasFlag4(int modes) {
        return (modes & 0x4) != 0;
    }

    /** Scrabble. */
    public static boolean hasFlag8(int modes) {
        return (modes & 0x8) != 0;
    }

    /** Hangman. */
    public static boolean hasFlag10(int modes) {
        return (modes & 0x10) != 0;
    }

    /** Rebus. */
    public static boolean hasFlag20(int modes) {
        return (modes & 0x20) != 0;
    }

    /** Review mode. */
    public static boolean hasFlag40(int modes) {
        return (modes & 0x40) != 0;
    }

    /** No hint. */
    public static boolean hasFlag80(int modes) {
        return (modes & 0x80) != 0;
    }

    /** Only front. */
    public static boolean hasFlag100(int modes) {
        return (modes & 0x100) != 0;
    }

    /** Autoplay (car mode). */
    public static boolean hasFlag200(int modes) {
        return (modes & 0x200) != 0;
    }

    /** Write the answer. */
    public static boolean hasFlag400(int modes) {
        return (modes & 0x400) != 0;
    }

    public static int setOrClearFlags(int modes, int flags, boolean set) {
        return set ? modes | flags : modes & ~flags;
    }
}
