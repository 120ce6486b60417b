package pl.melrimex.flashcards.app.learning;

/**
 * Settings for each answer kind plus masteryStreak, the number of Easy answers in a row that marks
 * a card mastered (level 3).
 */
public class AlgorithmValues {
    public Value wrongValues = new Value();
    public Value goodValues = new Value();
    public Value easyValues = new Value();
    public int masteryStreak;

    /**
     * Inner, non-static class, so each Value belongs to an AlgorithmValues instance.
     */
    public class Value {
        // 0: fixed interval, otherwise the previous interval is scaled by intervalFactor
        public int mode;
        public int intervalDays;
        public float intervalFactor;
    }
}
