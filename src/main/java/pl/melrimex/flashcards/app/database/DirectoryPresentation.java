/*
 * Learn-count presentation that also carries a directory; the constructor sets only the directory.
 */
package pl.melrimex.flashcards.app.database;

import pl.melrimex.flashcards.app.database.models.Directory;

public class DirectoryPresentation extends LearnDeckPresentation
{
    public DirectoryPresentation(Directory item)
    {
        super();

        directory = item;
    }

    public Directory directory;
}
