/*
 * Lazily built, process-wide holder of the app's services. setContext stores the application
 * context and must be called before the first getter that needs a context (Configuration,
 * Database, LanguageUi); otherwise those services get a null context. Every getter is synchronized
 * on the instance, so two threads asking at once receive the same object, which is then kept for
 * the process.
 */
package pl.melrimex.flashcards.app.core;

import android.content.Context;

import pl.melrimex.flashcards.app.client.RestClient;
import pl.melrimex.flashcards.app.database.Database;
import pl.melrimex.flashcards.app.learning.LearnAlgorithm;
import pl.melrimex.flashcards.app.learning.SimpleMemoAlgorithm;

/**
 * Process-wide holder of the shared services. Application.onCreate hands it the context first;
 * each service is created on first use and then shared.
 */
public class MyContext {
    private static MyContext instance;

    private Context context;
    private Configuration configuration;
    private Database database;
    private RestClient restClient;
    private LearnAlgorithm learnAlgorithm;
    private DeckTypeManager deckTypeManager;
    private LanguageUi languageUi;

    /**
     * Synchronized on the class, so concurrent first calls still create only one instance.
     */
    public static synchronized MyContext getInstance() {
        if (instance == null)
            instance = new MyContext();
        return instance;
    }

    public void setContext(Context context) {
        // The application context lives as long as the process, so the services cached here can
        // keep it without holding on to a screen.
        this.context = context.getApplicationContext();
    }

    public synchronized Configuration getConfiguration() {
        if (configuration == null)
            configuration = new Configuration(context);
        return configuration;
    }

    public synchronized Database getDatabase() {
        if (database == null)
            database = new Database(context);
        return database;
    }

    public synchronized RestClient getRestClient() {
        if (restClient == null)
            restClient = new RestClient();
        return restClient;
    }

    public synchronized LearnAlgorithm getLearnAlgorithm() {
        if (learnAlgorithm == null)
            learnAlgorithm = new SimpleMemoAlgorithm();
        return learnAlgorithm;
    }

    public synchronized DeckTypeManager getDeckTypeManager() {
        if (deckTypeManager == null)
            deckTypeManager = new DeckTypeManager();
        return deckTypeManager;
    }

    public synchronized LanguageUi getLanguageUi() {
        if (languageUi == null)
            languageUi = new LanguageUi(context);
        return languageUi;
    }
}
