package pl.melrimex.flashcards.app.sync;

import retrofit.Response;
import retrofit.Retrofit;

class SignProvider$2 implements retrofit.Callback<String> {
    final SignProvider provider;
    final SignProvider$Callback callback;

    SignProvider$2(SignProvider provider, SignProvider$Callback callback) {
        this.provider = provider;
        this.callback = callback;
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
            result = SignProvider$Result.LoginExists;
        }

        callback.onResult(result);
    }
}
