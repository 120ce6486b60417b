package pl.melrimex.flashcards.app.sync;

public enum SignProvider$Result {OK, LoginExists, LoginInvalid}
