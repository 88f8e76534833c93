/*
 * Retrofit interface for the server's HTTP endpoints. Each method returns an unexecuted Call that
 * the caller runs with execute or enqueue. Paths that start with "/" resolve from the host root of
 * the Retrofit base URL, while "api/notification.do" resolves relative to the base URL's path.
 */
package com.zenlato.service;

import com.zenlato.service.model.Category;
import com.zenlato.service.model.Favorite;
import com.zenlato.service.model.FavoriteStore;
import com.zenlato.service.model.Likes;
import com.zenlato.service.model.NewStore;
import com.zenlato.service.model.PhotoUser;
import com.zenlato.service.model.Promotion;
import com.zenlato.service.model.ReturnResult;
import com.zenlato.service.model.Store;
import com.zenlato.service.model.StoreDetail;
import com.zenlato.service.model.User;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IApiService {
    @GET("api/notification.do")
    Call<ReturnResult> findNotificationDetail(@Query("id") Long id);

    @POST("/api/v5/indications")
    Call<ReturnResult> saveStore(@Body NewStore store);

    @GET("/api/v5/categories")
    Call<List<Category>> listCategories();

    /**
     * Overload of listCategories that puts the language into the URL path instead of leaving it
     * out.
     */
    @GET("/api/v5/categories/language/{language}")
    Call<List<Category>> listCategories(@Path(value="language" ) String language);

    /**
     * Retrofit leaves out any query parameter whose argument is null, so a null category or user
     * is simply absent from the request.
     */
    @GET("/api/v5/stores")
    Call<List<Store>> searchStores(@Query("lat") Double latitude, @Query("lng") Double longitude, @Query("idCategory") String id, @Query("user") String user);

    /**
     * Both the store id and the placeId go as query parameters, and either can be null and be
     * omitted.
     */
    @GET("/api/v5/stores/detail")
    Call<StoreDetail> getDetail(@Query("store") String id,@Query("placeId") String placeId);

    @GET("/api/v5/stores/favorites")
    Call<List<FavoriteStore>> getStoresFavorites(@Query("user") String user);

    @POST("/api/v5/stores/favorites")
    Call<ReturnResult> favorite(@Body Favorite favorite);

    @POST("/api/v5/stores/desfavorite")
    Call<ReturnResult> desfavorite(@Body Favorite favorite);

    @POST("/api/v5/stores/likes")
    Call<ReturnResult> likes(@Body Likes like);

    /**
     * Three methods post to the users/login path. This one sends email and password in the query
     * string, the next sends the User as the serialized body, and recoverPassword sends only the
     * email as a form field.
     */
    @POST("/api/v5/users/login")
    Call<User> login(@Query("email") String email,@Query("password") String password);

    @POST("/api/v5/users/login")
    Call<User> login(@Body User user);

    @POST("/api/v5/users")
    Call<ReturnResult> saveUser(@Body User user);

    @POST("/api/v5/users/photo")
    Call<ReturnResult> updatePhoto(@Body PhotoUser photoUser);

    @FormUrlEncoded
    @POST("/api/v5/users/login")
    Call<ReturnResult> recoverPassword(@Field("email") String email);

    @GET("/api/v5/offers")
    Call<List<Promotion>> listPromotions();
}
