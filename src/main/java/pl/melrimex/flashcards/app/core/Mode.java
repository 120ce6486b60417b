/*
 * Static helpers over the modes int, which holds one bit per learning option. Each hasX tests its
 * own bit, and setOrClearFlags turns one or more bits on or off together.
 */
package pl.melrimex.flashcards.app.core;

/**
 * Flags of Learn.modes, each tested by its bit value.
 */
public final class Mode {
    private Mode() {
    }

    /** Only pronunciation. */
    public static boolean hasOnlyPronunciation(int modes) {
        return (modes & 0x1) != 0;
    }

    /** Multiple choice. */
    public static boolean hasMultipleChoice(int modes) {
        return (modes & 0x4) != 0;
    }

    /** Scrabble. */
    public static boolean hasScrabble(int modes) {
        return (modes & 0x8) != 0;
    }

    /** Hangman. */
    public static boolean hasHangman(int modes) {
        return (modes & 0x10) != 0;
    }

    /** Rebus. */
    public static boolean hasRebus(int modes) {
        return (modes & 0x20) != 0;
    }

    /** Review mode. */
    public static boolean hasReviewMode(int modes) {
        return (modes & 0x40) != 0;
    }

    /** No hint. */
    public static boolean hasNoHint(int modes) {
        return (modes & 0x80) != 0;
    }

    /** Only front. */
    public static boolean hasOnlyFront(int modes) {
        return (modes & 0x100) != 0;
    }

    /** Autoplay (car mode). */
    public static boolean hasAutoplay(int modes) {
        return (modes & 0x200) != 0;
    }

    /** Write the answer. */
    public static boolean hasWriteAnswer(int modes) {
        return (modes & 0x400) != 0;
    }

    /**
     * flags may combine several bits. setOrClearFlags(0x41, 0x40, false) gives 0x01, and
     * setOrClearFlags(0x01, 0x40, true) gives 0x41.
     */
    public static int setOrClearFlags(int modes, int flags, boolean set) {
        return set ? modes | flags : modes & ~flags;
    }
}
