/*
 * Declares the Retrofit calls to the server: a GET of the root path and three form-encoded POSTs,
 * each sending its whole request as one string in a field named data.
 */
package ru.dalnedor.otf.core.Inteface;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import ru.dalnedor.otf.webService.Result.CommonResult;
import ru.dalnedor.otf.webService.Result.PointsSelfDeliveryResult;
import ru.dalnedor.otf.webService.Result.RegionsResult;

public interface ClientOTFApi {
    /**
     * The leading slash makes Retrofit resolve this against the host root, not against any path in
     * the base URL.
     */
    @GET("/")
    Call<CommonResult> getIndexPage();

    @FormUrlEncoded
    @POST("getPointSelfDelivery")
    Call<PointsSelfDeliveryResult> getPointSelfDelivery(@Field("data") String params);

    @FormUrlEncoded
    @POST("getPromoItems")
    Call<CommonResult> getPromoItems(@Field("data") String params);

    @FormUrlEncoded
    @POST("getRegionsItems")
    Call<RegionsResult> getRegionsItems(@Field("data") String params);
}
