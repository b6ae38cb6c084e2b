/*
 * Builds a fresh Retrofit client on each call against the current host and returns an
 * implementation of the given interface, with Gson converting bodies.
 */
package com.taltanix.daijia.driver.didadaijia.utils;

import com.taltanix.daijia.driver.didadaijia.App;
import com.taltanix.daijia.driver.didadaijia.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {
    /**
     * 服务器地址：配置里的 host，没有时用资源里的 host
     */
    public static String getHost() {
        // The host preference is read on every call, so changing it, as the upload test does,
        // takes effect on the next createApi. Retrofit requires this base URL to end with "/".
        return App.me().getSharedPreferences().getString("host", App.me().getString(R.string.host));
    }

    public static <T> T createApi(Class<T> clazz) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getHost())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(clazz);
    }
}
