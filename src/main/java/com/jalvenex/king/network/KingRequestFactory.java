/*
 * The service is built lazily on first use with a Gson converter and an RxJava2 call adapter, then
 * reused for every call.
 */
package com.jalvenex.king.network;

import com.jalvenex.king.KingApplication;
import com.jalvenex.king.R;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one KingService of the app, aimed at the server named by the king_server_url setting.
 */
public class KingRequestFactory {

    private static KingService service;

    /**
     * synchronized so that two threads cannot both build a service. It needs
     * KingApplication.onCreate to have run first, otherwise getContext() is null.
     */
    public static synchronized KingService getInstance() {
        if (service == null) {
            service = new Retrofit.Builder()
                    .baseUrl(KingApplication.getContext().getString(R.string.king_server_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(KingService.class);
        }
        return service;
    }
}
