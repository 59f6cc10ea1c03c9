/*
 * Declares the REST endpoints as a Retrofit interface. Each method returns an unexecuted Call that
 * the caller runs synchronously or enqueues. The body is parsed into the given DTO, or for
 * fetchHtml is expected as a String. Fixed paths resolve against the base URL, while the @Url
 * methods take their address at call time.
 */
package com.quanero.android.common.data.rest.api2;

import com.quanero.android.common.data.rest.dto.AppConfig;
import com.quanero.android.common.data.rest.dto.ArticleResponse;
import com.quanero.android.common.data.rest.dto.Block;
import com.quanero.android.common.data.rest.dto.StaticPagesResponse;
import com.quanero.android.common.statistics.ga.GaStatistics;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {

    @GET("/v3/config/7000?premium=open")
    Call<AppConfig> getConfig();

    @GET("/v3/customdimensions?style=quanero")
    Call<GaStatistics> getCustomDimensions(@Query("video") long videoId);

    @GET
    @Headers({"Accept: text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8", "Content-Type: text/html", "Ignore-interceptor: true"})
    Call<String> fetchHtml(@Url String url);

    @GET("/v3/staticpages/?channel=7000&hidden=1")
    Call<StaticPagesResponse> getStaticPages();

    @GET
    @Headers("Cache-Control: no-cache")
    Call<ArticleResponse> fetchPage(@retrofit2.http.Url String url);

    @GET
    Call<Block> fetchLinks(@Url String url);

}
