/*
 * Syncs directories, decks and cards both ways with the server over blocking Retrofit calls, and
 * syncs learning progress separately. sync() fetches the server time and gives every local row
 * without one a sync id. It then syncs directories, then decks with their cards, and only then
 * records the server time as the new lastSync. Each kind pulls the remote list, merges it with the
 * local list by sync id, saves remote rows newer than lastSync and pushes the whole local list
 * back. Each step runs in an ActiveAndroid transaction, so an IOException from a bad reply rolls
 * back that step's local writes.
 */
package pl.melrimex.flashcards.app.sync;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.melrimex.flashcards.app.core.gson.GsonConverterFactory;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.flashcards.app.database.models.Directory;
import pl.melrimex.flashcards.app.database.models.Learn;
import pl.melrimex.flashcards.app.database.models.LearnCard;
import pl.melrimex.flashcards.app.database.models.ModelWithSync;
import pl.melrimex.flashcards.app.database.models.Sync;
import pl.melrimex.flashcards.app.database.models.User;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public class SyncProxy {

    /**
     * Both fields are filled on first use and cached for the lifetime of this instance.
     */
    private Client client;
    private User user;

    /**
     * Gives every row of the type that lacks a sync id a fresh id, then returns the next free
     * offset so that later types never reuse an offset.
     */
    private int assignSyncIds(long syncTime, Class<? extends ModelWithSync> type, int offset) {
        List syncList = new Select()
                .from(type)
                .where("syncId is NULL or syncId = 0")
                .execute();

        // Ten units is 100 ms on toDate's scale, so these ids date from 100 ms before the
        // serverDate that sync() later saves as lastSync.
        syncTime -= 10;
        int newOffset = offset;
        for (Object modelObject : syncList) {
            ModelWithSync model = (ModelWithSync) modelObject;
            model.syncId = SyncIdHelper.makeId(syncTime, newOffset);
            model.updateSyncId();
            model.save();
            newOffset++;
        }

        return newOffset;
    }

    /**
     * Matches by sameId, ignoring the new flag, and removes the found element from secondList.
     * Callers rely on this removal: whatever is left in the remote list afterwards matched no
     * local row.
     */
    private ModelWithSync findMatch(ModelWithSync model, List<?> secondList) {
        ModelWithSync match = null;

        for (int secondIndex = 0; secondIndex < secondList.size(); secondIndex++) {
            ModelWithSync secondModel = (ModelWithSync) secondList.get(secondIndex);

            if (SyncIdHelper.sameId(secondModel.syncId, model.syncId)) {
                match = secondModel;
                secondList.remove(secondIndex);
                break;
            }
        }
        return match;
    }

    private void assignAllSyncIds(long syncTime) {
        // Offsets run on across the types. With 3 new directories and 2 new decks, the directories
        // get 0–2, the decks 3–4, and cards start at 5.
        int nextOffset = 0;
        nextOffset = assignSyncIds(syncTime, Directory.class, nextOffset);
        nextOffset = assignSyncIds(syncTime, Deck.class, nextOffset);
        nextOffset = assignSyncIds(syncTime, Card.class, nextOffset);
    }

    /**
     * synchronized serializes card uploads on this instance. execute blocks until the reply
     * arrives, and the offset sent is always 0.
     */
    private synchronized void uploadCards(String login, String password, long deckSyncId, List<Card> cards) throws IOException {
        Call<String> call = getClient().pushCards(login, password, deckSyncId, 0, cards);
        Response<String> response = call.execute();
        checkSyncResult(response);
    }

    /**
     * Remote entries that carry only a sync id and no name are resolved and dropped before
     * merging, so only named directories are compared.
     */
    private void syncDirectories(Date lastSync) throws IOException {
        try {
            ActiveAndroid.beginTransaction();
            User user = getUser();
            List localList = new Select().from(Directory.class).execute();
            Call<List<Directory>> remoteCall = getClient().fetchDirectories(user.login, user.password);
            Response<List<Directory>> remoteResponse = remoteCall.execute();
            checkResponse(remoteResponse);
            List<Directory> remoteList = remoteResponse.body();

            // Replace placeholder parents with the named directory of the same sync id
            outer:
            for (int i = 0; i < remoteList.size(); i++) {
                Directory directory = remoteList.get(i);
                if (directory.parent != null && directory.parent.name == null) {
                    for (Directory candidate : remoteList) {
                        // This is an exact comparison, so the flag bit must match too, unlike
                        // sameId. When no named candidate exists, the placeholder parent stays in
                        // place.
                        if (candidate.syncId == directory.parent.syncId) {
                            if (candidate.name != null) {
                                directory.parent = candidate;
                                continue outer;
                            }
                        }
                    }
                }
            }

            // Unnamed entries are dropped only after the parents have been resolved. i-- re-checks
            // the index that the next element has shifted into.
            for (int i = 0; i < remoteList.size(); i++) {
                Directory directory = remoteList.get(i);
                if (directory.name == null) {
                    remoteList.remove(i);
                    i--;
                }
            }

            // findMatch removes every matched remote entry, so after this call remoteList holds
            // only directories that are unknown locally.
            mergeLists(localList, remoteList, lastSync);

            for (Directory dir : remoteList) {
                // Only server-only rows changed after the last sync are adopted. Older unmatched
                // ones are ignored and are missing from the list uploaded below.
                if (dir.getSyncDate().getTime() > lastSync.getTime()) {
                    localList.add(dir);
                    dir.save();
                }
            }

            // afterSync runs before the upload, so the pushed list carries each model's refreshed
            // sync id.
            afterSync(localList);
            Call<String> uploadCall = getClient().pushDirectories(user.login, user.password, localList);
            Response<String> uploadResponse = uploadCall.execute();
            checkSyncResult(uploadResponse);

            // This point is reached only when the fetch, merge and upload all succeeded. Otherwise
            // endTransaction in the finally block rolls back the local saves and deletes.
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    private void afterSync(List<? extends ModelWithSync> list) {
        for (ModelWithSync model : list) {
            model.refreshSyncId();
        }
    }

    /**
     * Handles each local row in turn. A row with no remote match that is not sync-valid and is
     * dated before lastSync is deleted. A matched row that differs from its remote copy is
     * overwritten by that copy unless the local row is sync-valid. For example, with lastSync at
     * t=100, an unmatched, non-valid local row dated t=50 is deleted, while one dated t=150 is
     * kept for upload.
     */
    private void mergeLists(List<? extends ModelWithSync> localList, List<? extends ModelWithSync> remoteList, Date lastSyncDate) {
        for (int index = 0; index < localList.size(); index++) {
            ModelWithSync localModel = localList.get(index);
            ModelWithSync remoteModel = findMatch(localModel, remoteList);
            if (remoteModel == null && !localModel.isSyncValid() && localModel.getSyncDate().getTime() < lastSyncDate.getTime()) {
                localModel.delete();
                // Decrementing index after the removal keeps the loop from skipping the row that
                // moves into this slot.
                localList.remove(index);
                index--;
            } else if (remoteModel != null && !remoteModel.equals(localModel)) {
                if (!localModel.isSyncValid()) {
                    localModel.copyFrom(remoteModel);
                    localModel.save();
                }
            }

            localModel.refreshSyncId();
        }
    }

    /**
     * Used for decks that exist only on the server. Every remote card is attached to the local
     * deck and saved, with no merge.
     */
    private void downloadCards(Deck deck) throws IOException {
        User user = getUser();
        Call<List<Card>> cardsCall = getClient().fetchCards(user.login, user.password, deck.getSyncId());
        Response<List<Card>> cardsResponse = cardsCall.execute();
        checkResponse(cardsResponse);
        List<Card> remoteCards = cardsResponse.body();
        for (Card card : remoteCards) {
            card.deck = deck;
            card.save();
        }
    }

    /**
     * Runs the same merge as for directories, scoped to one deck's cards. Remote cards newer than
     * lastSync are attached to this deck, and then the whole local card list is pushed.
     */
    private void syncDeckCards(Deck deck, Date lastSync) throws IOException {
        List<Card> localCards = deck.getCards();
        User user = getUser();
        Call<List<Card>> cardsCall = getClient().fetchCards(user.login, user.password, deck.getSyncId());
        Response<List<Card>> cardsResponse = cardsCall.execute();
        checkResponse(cardsResponse);
        List<Card> remoteCards = cardsResponse.body();
        mergeLists(localCards, remoteCards, lastSync);
        for (Card card : remoteCards) {
            if (card.getSyncDate().getTime() > lastSync.getTime()) {
                localCards.add(card);
                card.deck = deck;
                card.save();
            }
        }
        afterSync(localCards);

        uploadCards(user.login, user.password, deck.getSyncId(), localCards);
    }

    /**
     * The error body text becomes the exception message, which aborts the surrounding sync step.
     */
    private void checkResponse(Response response) throws IOException {
        if (!response.isSuccess()) {
            throw new IOException(response.errorBody().string());
        }
    }

    private void syncDecks(Date lastSync) throws IOException {
        try {
            ActiveAndroid.beginTransaction();
            User user = getUser();
            List localDecks = new Select().from(Deck.class).execute();
            Call<List<Deck>> remoteCall = getClient().fetchDecks(user.login, user.password);
            Response<List<Deck>> decksResponse = remoteCall.execute();
            checkResponse(decksResponse);

            List<Deck> remoteDecks = decksResponse.body();
            // The copy is taken before mergeDecks because findMatch removes matched decks from
            // remoteDecks, while the loop below needs the full server list.
            List<Deck> originalRemoteDecks = new ArrayList<>(remoteDecks);
            mergeDecks(localDecks, remoteDecks, lastSync);

            // Decks left in remoteDecks exist only on the server. Those newer than lastSync are
            // saved, and all of their cards are downloaded.
            for (Deck deck : remoteDecks) {
                if (deck.getSyncDate().getTime() > lastSync.getTime()) {
                    localDecks.add(deck);
                    deck.save();
                    downloadCards(deck);
                }
            }
            afterSync(localDecks);
            Call<String> uploadCall = getClient().pushDecks(user.login, user.password, localDecks);
            Response<String> uploadResponse = uploadCall.execute();
            checkSyncResult(uploadResponse);

            // Decks unknown to the server also need their cards uploaded
            for (Object _deck: localDecks) {
                Deck deck = (Deck) _deck;
                // A deck counts as unknown to the server when no entry of the pre-merge server
                // list shares its sync id.
                Object match = findMatch(deck, originalRemoteDecks);
                if (match == null) {
                    List<Card> cards = deck.getCards();
                    afterSync(cards);
                    uploadCards(user.login, user.password, deck.getSyncId(), cards);
                }
            }

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Works like mergeLists, except that a matched deck whose contents differ also has its cards
     * synced on the spot, making network calls inside the loop. Matched decks that compare equal
     * skip the card sync entirely.
     */
    private void mergeDecks(List<Deck> localDecks, List<Deck> remoteDecks, Date syncDate) throws IOException {
        for (int index = 0; index < localDecks.size(); index++) {
            Deck localDeck = localDecks.get(index);
            Deck remoteDeck = (Deck) findMatch(localDeck, remoteDecks);
            if (remoteDeck == null && !localDeck.isSyncValid() && localDeck.getSyncDate().getTime() < syncDate.getTime()) {
                localDeck.delete();
                localDecks.remove(index);
                index--;
            } else if (remoteDeck != null && !remoteDeck.equals(localDeck)) {
                if (!localDeck.isSyncValid()) {
                    localDeck.copyFrom(remoteDeck);
                    localDeck.save();
                }
                syncDeckCards(localDeck, syncDate);
            }

            localDeck.refreshSyncId();
        }
    }

    /**
     * Unlike checkResponse, a success reply still fails here unless its body contains "OK"
     * somewhere.
     */
    private void checkSyncResult(Response<String> response) throws IOException {
        if (!response.isSuccess()) {
            throw new IOException(response.errorBody().string());
        } else if (!response.body().contains("OK")) {
            throw new IOException("Sync failed: " + response.body());
        }
    }

    private Client getClient() {
        if (client == null) {
            client = createClient();
        }
        return client;
    }

    /**
     * Reads the first User row once and caches it for this instance.
     */
    private User getUser() {
        if (user == null) {
            user = new Select().from(User.class).executeSingle();
        }
        return user;
    }

    /**
     * Unlike SignProvider's client, this one sets 60-second read and write timeouts. The base URL
     * comes from the same system property.
     */
    private Client createClient() {
        OkHttpClient okClient = new OkHttpClient();
        okClient.setReadTimeout(60, TimeUnit.SECONDS);
        okClient.setWriteTimeout(60, TimeUnit.SECONDS);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("flashcards.sync.url", "https://sync-server.example"))
                .addConverterFactory(GsonConverterFactory.createDefault())
                .client(okClient)
                .build();
        return retrofit.create(Client.class);
    }

    /**
     * Every call in the chain blocks on the network, and Android rejects network calls on the main
     * thread, so callers must run this on a background thread.
     */
    public void sync() throws IOException {
        User user = getUser();
        Call<Long> call = getClient().fetchServerTime(user.login, user.password);
        Response<Long> response = call.execute();
        if (!response.isSuccess()) {
            throw new IOException(response.errorBody().string());
        }
        Long syncTime = response.body();
        // serverDate is saved as lastSync only after both sync steps succeed. If either one
        // throws, lastSync keeps its old value and the next run repeats the work.
        Date serverDate = SyncIdHelper.toDate(syncTime);
        Sync sync = new Select().from(Sync.class).executeSingle();
        if (sync == null) {
            sync = new Sync();
            // With no Sync row yet, lastSync sits at the epoch, so every remote row dated after it
            // is adopted.
            sync.lastSync = new Date(0L);
        }

        // Runs before any merging so that new local rows have ids for findMatch and for the
        // uploads. These saves happen outside any transaction.
        assignAllSyncIds(syncTime);
        syncDirectories(sync.lastSync);
        syncDecks(sync.lastSync);

        sync.lastSync = serverDate;
        sync.save();
    }

    /**
     * Learning progress is not merged. The side with the later timestamp replaces the other side
     * entirely.
     */
    public void syncLearn() throws IOException {
        try {
            ActiveAndroid.beginTransaction();
            User user = getUser();
            List<LearnCard> localLearnCards = new Select().from(LearnCard.class).execute();
            Date lastLocalSync = new Date(0L);
            // The local timestamp is the latest lastUsed across all learn cards. Rows without
            // lastUsed are ignored, and with no rows at all it stays at the epoch.
            for (LearnCard learnCard : localLearnCards) {
                if (learnCard.lastUsed != null && learnCard.lastUsed.getTime() > lastLocalSync.getTime()) {
                    lastLocalSync = learnCard.lastUsed;
                }
            }

            Call<Date> remoteSyncCall = getClient().fetchLastSync(user.login, user.password);
            Response<Date> remoteSyncResponse = remoteSyncCall.execute();
            checkResponse(remoteSyncResponse);
            Date remoteSync = remoteSyncResponse.body();
            if (remoteSync == null) {
                remoteSync = new Date(0L);
            }

            // The newer side wins: either replace local learn data or upload it
            if (lastLocalSync.getTime() < remoteSync.getTime()) {
                // The comparison is strict. For example, a local latest of 5000 ms against a
                // remote 7000 ms replaces the local data, while equal values, including both at 0,
                // upload instead. Local rows are deleted first, and each Learn is saved before its
                // cards so they can point to it.
                new Delete().from(LearnCard.class).execute();
                new Delete().from(Learn.class).execute();
                Call<List<Learn>> learnsCall = getClient().fetchLearns(user.login, user.password);
                Response<List<Learn>> learnsResponse = learnsCall.execute();
                checkResponse(learnsResponse);
                for (Learn learn : learnsResponse.body()) {
                    learn.save();
                    Call<List<LearnCard>> learnCardsCall = getClient().fetchLearnCards(user.login, user.password, learn.getDeckSyncId());
                    Response<List<LearnCard>> learnCardsResponse = learnCardsCall.execute();
                    checkResponse(learnCardsResponse);
                    List<LearnCard> remoteLearnCards = learnCardsResponse.body();
                    for (LearnCard remoteLearnCard : remoteLearnCards) {
                        remoteLearnCard.learn = learn;
                        remoteLearnCard.save();
                    }
                }
            } else {
                List<Learn> localLearns = new Select().from(Learn.class).execute();
                Call<String> uploadLearnsCall = getClient().pushLearns(user.login, user.password, localLearns);
                Response<String> uploadLearnsResponse = uploadLearnsCall.execute();
                checkSyncResult(uploadLearnsResponse);
                for (Learn learn : localLearns) {
                    List<LearnCard> deckLearnCards = learn.getLearnCards();
                    // A Learn without a deck is still included in the learns upload, but none of
                    // its cards are uploaded.
                    if (learn.deck != null) {
                        Call<String> uploadLearnCardsCall = getClient().pushLearnCards(user.login, user.password, learn.getDeckSyncId(), deckLearnCards);
                        Response<String> uploadLearnCardResponse = uploadLearnCardsCall.execute();
                        checkSyncResult(uploadLearnCardResponse);
                    }
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    interface Client {
        /**
         * Every endpoint sends the login and the stored hash as query parameters. Uploads send
         * their list as a Gson-converted body, and callers check each reply with checkResponse or
         * checkSyncResult.
         */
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
}
