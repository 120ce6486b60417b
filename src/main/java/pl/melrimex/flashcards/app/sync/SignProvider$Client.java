package pl.melrimex.flashcards.app.sync;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

interface SignProvider$Client {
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
