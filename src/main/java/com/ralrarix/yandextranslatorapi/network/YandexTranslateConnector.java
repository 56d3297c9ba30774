/*
 * Runs one translation request per call and hands the outcome to a result callback.
 * startYandexTranslation starts a thread that builds a Retrofit client and enqueues the call, so
 * the network work continues on Retrofit's executor after that thread ends. Each reply body is
 * tagged with the constructor's EventParent before being passed on. With a null callback, results
 * are dropped.
 */
package com.ralrarix.yandextranslatorapi.network;

import android.support.annotation.NonNull;

import com.ralrarix.tickets.interfaces.NetworkRequestResult;
import com.ralrarix.yandextranslatorapi.interfaces.YandexTranslateService;
import com.ralrarix.yandextranslatorapi.model.YandexResponse;
import com.jalrevel.tourpal.models.ticketmaster.EventParent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static com.ralrarix.yandextranslatorapi.utils.ConstantUtil.baseYandexTranslateUrl;
import static com.ralrarix.yandextranslatorapi.utils.ConstantUtil.yandexApiKey;

/**
 * Use to connect to the Yandex Translator backend.
 */
public class YandexTranslateConnector {

    private NetworkRequestResult mNetworkRequestResult;
    /**
     * Attached to every successful response and shared by all requests made through this
     * connector.
     */
    private EventParent mParent;

    public YandexTranslateConnector(NetworkRequestResult requestResult,
                                    EventParent parent) {
        mNetworkRequestResult = requestResult;
        mParent = parent;
    }

    /**
     * field is the text to translate and language the lang query value; each call spawns its own
     * thread and request.
     */
    public void startYandexTranslation(String field, String language) {
        new Thread(YandexTranslateRunnable(field, language)).start();
    }

    private Runnable YandexTranslateRunnable(final String field,
                                             final String language) {
        return new Runnable() {
            @Override
            public void run() {
                String BASE_URL = baseYandexTranslateUrl;
                String yandexKey = yandexApiKey;
                // A new Retrofit client and service are built on every run, using the base URL
                // from ConstantUtil.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(BASE_URL)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                YandexTranslateService service = retrofit
                        .create(YandexTranslateService.class);

                try {
                    Call<YandexResponse> translateResponseCall = service
                            .getTranslateResponse(yandexKey, field, language);
                    // enqueue returns at once, and the callbacks below fire later on Retrofit's
                    // side, not on this thread.
                    translateResponseCall.enqueue(new Callback<YandexResponse>() {

                        @Override
                        public void onResponse(@NonNull Call<YandexResponse> call,
                                               @NonNull Response<YandexResponse> response) {
                            // A response without a body, such as an HTTP error, is reported
                            // through onResultFailure.
                            if (response.body() != null) {
                                if (mNetworkRequestResult != null) {
                                    YandexResponse yandexResponse = response.body();
                                    // setParent changes the parsed body itself, so the receiver
                                    // gets the EventParent through the same object.
                                    yandexResponse.setParent(mParent);
                                    mNetworkRequestResult.onResultSuccess(yandexResponse);
                                }
                            } else if (mNetworkRequestResult != null) {
                                // Example: a 403 reply with message Forbidden reports "HTTP 403
                                // Forbidden".
                                mNetworkRequestResult.onResultFailure(
                                        "HTTP " + response.code() + " " + response.message());
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<YandexResponse> call,
                                              @NonNull Throwable t) {
                            t.printStackTrace();
                            if (mNetworkRequestResult != null) {
                                // Covers transport or parsing failures; the error text is the
                                // throwable's class name plus message.
                                mNetworkRequestResult.onResultFailure(t.toString());
                            }
                        }
                    });
                } catch(Exception ex) {
                    // Only logged, so the callback never hears of exceptions raised while creating
                    // or enqueuing the call.
                    ex.printStackTrace();
                }
            }
        };
    }
}
