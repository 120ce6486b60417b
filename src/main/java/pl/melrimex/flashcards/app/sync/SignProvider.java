package pl.melrimex.flashcards.app.sync;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import pl.melrimex.flashcards.app.core.gson.GsonConverterFactory;
import pl.melrimex.flashcards.app.database.models.Sync;
import pl.melrimex.flashcards.app.database.models.User;
import pl.melrimex.utils.Md5Generator;

import retrofit.Call;
import retrofit.Retrofit;

public class SignProvider {
    private SignProvider$Client client;

    public static String getLoggedInLogin() {
        User user = new Select().from(User.class).executeSingle();
        return user == null ? null : user.login;
    }

    final void saveUser(String name, String hash) {
        User user = new User();
        user.login = name;
        user.password = hash;
        user.save();
    }

    private void ensureClient() {
        if (client == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("flashcards.sync.url", "https://sync-server.example"))
                    .addConverterFactory(GsonConverterFactory.createDefault())
                    .build();
            client = retrofit.create(SignProvider$Client.class);
        }
    }

    public void register(String name, String password, String email, final SignProvider$Callback callback) {
        ensureClient();
        final String pwHash = Md5Generator.md5(password);
        Call<String> call = client.createAccount(name, pwHash, email);
        call.enqueue(new SignProvider$2(this, callback));
    }

    public void login(final String name, final String password, final SignProvider$Callback callback) {
        ensureClient();
        final String pwHash = Md5Generator.md5(password);
        Call<String> call = client.login(name, pwHash);
        call.enqueue(new SignProvider$1(this, callback, name, pwHash));
    }

    public void clearUserData() {
        new Delete().from(User.class).execute();
        new Delete().from(Sync.class).execute();
    }
}
