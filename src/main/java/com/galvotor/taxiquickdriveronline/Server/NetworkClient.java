package com.galvotor.taxiquickdriveronline.Server;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class NetworkClient {

    /**
     * The REST base is Config.baseUrl unless the system property "taxiquick.baseUrl" points it
     * elsewhere (a test server or the local stand-in). Scalars comes first so the Call<String>
     * methods get the raw body; every other type is read by Gson.
     */
    public static Retrofit getRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("taxiquick.baseUrl", Config.baseUrl))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
