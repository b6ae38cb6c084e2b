/*
 * Retrofit declaration of the driver-location upload: a form-encoded POST to updateEmployLocation
 * relative to the base URL, sending token, longitude, latitude, speed, direction and altitude as
 * fields, answered by an EmBaseBody.
 */
package com.taltanix.daijia.driver.didadaijia.http;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {
    /**
     * 上传司机位置
     */
    @FormUrlEncoded
    @POST("updateEmployLocation")
    Call<EmBaseBody> updateEmployLocation(@Field("employToken") String employToken, @Field("lng") Double lng,
                                          @Field("lat") Double lat, @Field("speed") double speed,
                                          @Field("direction") double direction, @Field("altitude") double altitude);
}
