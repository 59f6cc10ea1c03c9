/*
 * Declares the content and statistics operations: configuration, menu, page detail, program
 * fetching, ad URL lookup, client-stream start and GA events. Most operations return nothing and
 * report their outcome through a Callback, which has one method for a typed result and one for a
 * Throwable. getAdUrl also returns a Retrofit Call, and request returns an Observable described by a
 * reflective Type.
 */
package com.quanero.android.common.data.rest.api;

import io.reactivex.Observable;

import com.quanero.android.common.data.rest.dto.ProgramObject;
import com.quanero.android.common.data.rest.dto.ArticleResponse;
import com.quanero.android.common.data.rest.dto.AppConfig;
import com.quanero.android.common.data.rest.dto.StaticPagesResponse;
import com.quanero.android.common.data.rest.dto.Block;
import com.quanero.android.common.statistics.clientstream.ClientStreamRequest;
import com.quanero.android.common.statistics.ga.GaStatistics;
import com.quanero.android.services.ContentService;
import com.quanero.android.services.StarredMarksService;
import com.quanero.android.videoplayer.ad.models.Freewheel;

import java.lang.reflect.Type;

import retrofit2.Call;

public interface RestService {
    void fetchConfig(Callback<AppConfig> callback);

    void fetchMenu(Callback<StaticPagesResponse> callback);

    void fetchPageDetail(String id, Callback<Block> callback);

    /**
     * There is no callback here, so the caller gets no success or error signal.
     */
    void sendClientStreamEvent(ClientStreamRequest clientStreamRequest);

    void fetchCustomDimensions(long videoId, Callback<GaStatistics> callback);

    void fetchContentConfig(String url, Callback<ArticleResponse> callback);

    /**
     * The Call is returned alongside the callback, so a caller holding it can use Retrofit's
     * cancel() on the request.
     */
    Call<String> getAdUrl(ProgramObject programObject, Freewheel freewheel, Callback<String> callback);

    StarredMarksService getStarredMarksService();

    ContentService getContentService();

    <T> Observable<T> request(String path, Type type, boolean isAuthenticated);

    /**
     * EMPTY is declared with the raw type, so it can be passed where any Callback<T> is expected,
     * at the cost of an unchecked warning.
     */
    public interface Callback<T> {
        // Callback that ignores both results and errors.
        public static final Callback EMPTY = new Callback() {
            @Override
            public void onSuccess(Object response) {
            }

            @Override
            public void onError(Throwable throwable) {
            }
        };

        void onError(Throwable throwable);

        void onSuccess(T responseObject);
    }

}
