/*
 * Creates accounts and logs in against the sync server, then keeps the login in the local User
 * table. Both calls hash the password with Md5Generator before sending it. They enqueue the
 * request asynchronously and turn the plain-text server reply into a Result for the caller's
 * Callback. Only a successful login writes a User row, holding the login and the hash.
 * clearUserData deletes that row along with the Sync row, so a later sync starts over from the
 * epoch. The Retrofit client is built on first use and reused afterwards.
 */
package pl.melrimex.flashcards.app.sync;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import pl.melrimex.flashcards.app.core.gson.GsonConverterFactory;
import pl.melrimex.flashcards.app.database.models.Sync;
import pl.melrimex.flashcards.app.database.models.User;
import pl.melrimex.utils.Md5Generator;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;
import retrofit.http.GET;
import retrofit.http.Query;

public class SignProvider {
    private Client client;

    /**
     * Reads the first User row. Null means nobody has logged in.
     */
    public static String getLoggedInLogin() {
        User user = new Select().from(User.class).executeSingle();
        return user == null ? null : user.login;
    }

    /**
     * Stores the hash, not the plain password. SyncProxy later sends this stored value as its
     * password parameter.
     */
    final void saveUser(String name, String hash) {
        User user = new User();
        user.login = name;
        user.password = hash;
        user.save();
    }

    private void ensureClient() {
        // The base URL comes from the flashcards.sync.url system property, with a fixed fallback.
        if (client == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("flashcards.sync.url", "https://sync-server.example"))
                    .addConverterFactory(GsonConverterFactory.createDefault())
                    .build();
            client = retrofit.create(Client.class);
        }
    }

    public void register(String name, String password, String email, final Callback callback) {
        ensureClient();
        final String pwHash = Md5Generator.md5(password);
        Call<String> call = client.createAccount(name, pwHash, email);
        // The reply arrives later through RegisterResponseCallback. Registration never writes a
        // User row, so a login is still needed afterwards.
        call.enqueue(new RegisterResponseCallback(this, callback));
    }

    public void login(final String name, final String password, final Callback callback) {
        ensureClient();
        final String pwHash = Md5Generator.md5(password);
        Call<String> call = client.login(name, pwHash);
        call.enqueue(new LoginResponseCallback(this, callback, name, pwHash));
    }

    public void clearUserData() {
        new Delete().from(User.class).execute();
        // Deleting the Sync row resets lastSync, so the next SyncProxy.sync treats every server
        // row dated after the epoch as new.
        new Delete().from(Sync.class).execute();
    }

    public interface Callback {
        void onResult(Result result);
        void onFailure(Throwable t);
    }

    /**
     * Only registration ever produces LoginExists. Login failures of any kind come back as
     * LoginInvalid.
     */
    public enum Result {OK, LoginExists, LoginInvalid}

    interface Client {
        @GET("sign.php?create=1")
        Call<String> createAccount(
                @Query("name") String name,
                @Query("password") String password,
                @Query("email") String email);

        @GET("sign.php")
        Call<String> login(
                @Query("name") String name,
                @Query("password") String password);
    }

    private static class LoginResponseCallback implements retrofit.Callback<String> {
        final SignProvider provider;
        final Callback callback;
        final String name;
        final String hash;

        LoginResponseCallback(SignProvider provider, Callback callback, String name, String hash) {
            this.provider = provider;
            this.callback = callback;
            this.name = name;
            this.hash = hash;
        }

        @Override
        public void onFailure(Throwable t) {
            callback.onFailure(t);
        }

        @Override
        public void onResponse(Response<String> response, Retrofit retrofit) {
            Result result;
            // Any non-success HTTP reply counts as an invalid login. Success needs a body exactly
            // equal to "OK", unlike SyncProxy, which accepts any body containing "OK".
            if (!response.isSuccess()) {
                result = Result.LoginInvalid;
            } else if (response.body().equals("OK")) {
                result = Result.OK;
            }
            else {
                result = Result.LoginInvalid;
            }

            if (result == Result.OK) {
                // The user is saved before the callback runs, so getLoggedInLogin already returns
                // the name inside onResult.
                provider.saveUser(name, hash);
            }

            callback.onResult(result);
        }
    }

    private static class RegisterResponseCallback implements retrofit.Callback<String> {
        final SignProvider provider;
        final Callback callback;

        RegisterResponseCallback(SignProvider provider, Callback callback) {
            this.provider = provider;
            this.callback = callback;
        }

        @Override
        public void onFailure(Throwable t) {
            callback.onFailure(t);
        }

        @Override
        public void onResponse(Response<String> response, Retrofit retrofit) {
            Result result;
            // A non-success HTTP reply is reported as LoginInvalid here as well. Any body other
            // than exactly "OK" is read as the login being taken.
            if (!response.isSuccess()) {
                result = Result.LoginInvalid;
            } else if (response.body().equals("OK")) {
                result = Result.OK;
            }
            else {
                result = Result.LoginExists;
            }

            callback.onResult(result);
        }
    }
}
