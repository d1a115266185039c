/*
 * Holds one lazily built Retrofit ApiService for the app's server, using Gson for bodies and
 * RxJava for results. init must run first to read base_url from resources. Calling init again
 * drops the current client, so the next getServiceGenerator builds a new one against the freshly
 * read address.
 */
package com.brisavik.sodexocard.Models.WebServices;

import android.content.Context;

import com.brisavik.sodexocard.R;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit client for the app's server. Its address is the base_url setting, read once the
 * application hands over its context.
 */
public class ServiceGenerator {

    /**
     * Static so that init can set it before any instance exists; the constructor reads it.
     */
    private static String baseUrl;
    private static ServiceGenerator serviceGenerator;

    private final ApiService apiService;

    /**
     * Private, so instances only come from getServiceGenerator. Retrofit rejects a null base URL,
     * so init has to have run before the first build.
     */
    private ServiceGenerator() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Clearing the instance forces a rebuild with the new address on the next request for the
     * service.
     */
    public static synchronized void init(Context context) {
        baseUrl = context.getString(R.string.base_url);
        serviceGenerator = null;
    }

    /**
     * Synchronized so that two threads asking at once cannot build two clients.
     */
    public static synchronized ServiceGenerator getServiceGenerator() {
        if (serviceGenerator == null) {
            serviceGenerator = new ServiceGenerator();
        }
        return serviceGenerator;
    }

    public ApiService getApiService() {
        return apiService;
    }
}
