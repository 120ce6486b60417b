/*
 * Serializable count and mode that ShareIntent.putTestOptions places in an Intent.
 */
package pl.melrimex.flashcards.app.core;

import java.io.Serializable;

public class TestOptions implements Serializable {

    public int count;
    public int mode;
}
