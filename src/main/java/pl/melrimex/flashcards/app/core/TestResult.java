/*
 * Serializable record of one test: for each question, the asked text, the expected answer, the
 * given answer and whether it was correct, plus the totals and the learn id.
 */
package pl.melrimex.flashcards.app.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The answers given in one test, passed between the test screens as an intent extra.
 */
public class TestResult implements Serializable {
    public List<Item> items = new ArrayList<>();
    public int passed;
    public int total;
    public long learnId;

    public static class Item implements Serializable {
        public String question;
        public String goodAnswer;
        public String answer;
        /**
         * Not set by the constructor, so it stays false until the caller marks the item.
         */
        public boolean correct;

        public Item(String question, String goodAnswer, String answer) {
            this.question = question;
            this.goodAnswer = goodAnswer;
            this.answer = answer;
        }
    }
}
