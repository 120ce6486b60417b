package pl.melrimex.flashcards.app.sync;

import java.util.Date;
import java.util.List;

import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.flashcards.app.database.models.Directory;
import pl.melrimex.flashcards.app.database.models.Learn;
import pl.melrimex.flashcards.app.database.models.LearnCard;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

interface SyncProxy$Client {
    @GET("sync.php?c=t")
    Call<Long> fetchServerTime(
            @Query("name") String name,
            @Query("password") String password);

    @GET("sync.php?c=card&d=d")
    Call<List<Card>> fetchCards(
            @Query("name") String name,
            @Query("password") String password,
            @Query("id") long deckId);

    @POST("sync.php?c=card&d=u")
    Call<String> pushCards(
            @Query("name") String name,
            @Query("password") String password,
            @Query("id") long deckId,
            @Query("offset") int offset,
            @Body List<Card> cards);

    @POST("sync.php?c=lc&d=u")
    Call<String> pushLearnCards(
            @Query("name") String name,
            @Query("password") String password,
            @Query("id") long deckId,
            @Body List<LearnCard> learnCards);

    @POST("sync.php?c=dirs&d=u")
    Call<String> pushDirectories(
            @Query("name") String name,
            @Query("password") String password,
            @Body List<Directory> directories);

    @GET("sync.php?c=dirs&d=d")
    Call<List<Directory>> fetchDirectories(
            @Query("name") String name,
            @Query("password") String password);

    @GET("sync.php?c=lc&d=d")
    Call<List<LearnCard>> fetchLearnCards(
            @Query("name") String name,
            @Query("password") String password,
            @Query("id") long deckId);

    @POST("sync.php?c=deck&d=u")
    Call<String> pushDecks(
            @Query("name") String name,
            @Query("password") String password,
            @Body List<Deck> decks);

    @GET("sync.php?c=deck&d=d")
    Call<List<Deck>> fetchDecks(
            @Query("name") String name,
            @Query("password") String password);

    @POST("sync.php?c=learn&d=u")
    Call<String> pushLearns(
            @Query("name") String name,
            @Query("password") String password,
            @Body List<Learn> learns);

    @GET("sync.php?c=learn&d=t")
    Call<Date> fetchLastSync(
            @Query("name") String name,
            @Query("password") String password);

    @GET("sync.php?c=learn&d=d")
    Call<List<Learn>> fetchLearns(
            @Query("name") String name,
            @Query("password") String password);
}
