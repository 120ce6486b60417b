package pl.melrimex.flashcards.app.sync;

import retrofit.Response;
import retrofit.Retrofit;

class SignProvider$1 implements retrofit.Callback<String> {
    final SignProvider provider;
    final SignProvider$Callback callback;
    final String name;
    final String hash;

    SignProvider$1(SignProvider provider, SignProvider$Callback callback, String name, String hash) {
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
        SignProvider$Result result;
        if (!response.isSuccess()) {
            result = SignProvider$Result.LoginInvalid;
        } else if (response.body().equals("OK")) {
            result = SignProvider$Result.OK;
        }
        else {
            result = SignProvider$Result.LoginInvalid;
        }

        if (result == SignProvider$Result.OK) {
            provider.saveUser(name, hash);
        }

        callback.onResult(result);
    }
}
