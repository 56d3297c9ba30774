/*
 * Retrofit declaration of the translate GET endpoint; the key, text and target language are sent
 * as query parameters on this path.
 */
package com.ralrarix.yandextranslatorapi.interfaces;

import com.ralrarix.yandextranslatorapi.model.YandexResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface YandexTranslateService {

    String path = "/api/v1.5/tr.json/translate?";

    @GET(path)
    Call<YandexResponse> getTranslateResponse(
            @Query("key") String key,
            @Query("text") String text,
            @Query("lang") String lang);
}
