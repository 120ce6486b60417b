package pl.melrimex.flashcards.app.sync;

public interface SignProvider$Callback {
    void onResult(SignProvider$Result result);
    void onFailure(Throwable t);
}
