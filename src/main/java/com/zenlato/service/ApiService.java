package com.zenlato.service;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zenlato.R;
import com.zenlato.application.ZenlatoApplication;
import com.zenlato.service.model.ReturnResult;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Entry point to the REST API (IApiService) and the Gson helpers shared by the app.
 */
public final class ApiService {

    private static final String TAG = "ApiService";

    private static final Gson GSON = new Gson();

    // Retrofit is cached for the base URL it was built with
    private static Retrofit sRetrofit;
    private static String sBaseUrl;

    private ApiService() {
    }

    /**
     * Retrofit client with Gson on the base URL from the string resource api_base_url.
     */
    public static synchronized IApiService build() {
        String baseUrl = getBaseUrl();
        if (sRetrofit == null || !baseUrl.equals(sBaseUrl)) {
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(GSON))
                    .build();
            sBaseUrl = baseUrl;
        }
        return sRetrofit.create(IApiService.class);
    }

    // Retrofit requires the base URL to end with "/"
    private static String getBaseUrl() {
        Context context = ZenlatoApplication.getInstance();
        String url = context.getString(R.string.api_base_url).trim();
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Reads the JSON as the given class. Null when the JSON is null or can't be read.
     */
    public static <T> T getObject(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            Log.e(TAG, "Invalid json for " + clazz.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * The object as JSON. Null for a null object.
     */
    public static String toJsonObject(Object object) {
        return object == null ? null : GSON.toJson(object);
    }

    /**
     * Message of the response body. When there is no body, the message of the error body.
     */
    public static String getMessage(Response<ReturnResult> response) {
        if (response == null) {
            return null;
        }
        ReturnResult result = response.body();
        if (result != null) {
            return result.getMessage();
        }
        return parseError(response);
    }

    /**
     * Message of the error body, a ReturnResult JSON ({"success":false,"message":"..."}).
     * Falls back to the HTTP message when the body is missing or can't be read. The error body can
     * only be read once.
     */
    public static String parseError(Response<?> response) {
        if (response == null) {
            return null;
        }
        ResponseBody errorBody = response.errorBody();
        if (errorBody != null) {
            try {
                String json = errorBody.string();
                ReturnResult result = GSON.fromJson(json, ReturnResult.class);
                if (result != null && result.getMessage() != null && !result.getMessage().trim().isEmpty()) {
                    return result.getMessage();
                }
            } catch (Exception e) {
                // IOException, JsonParseException or an already consumed body
                Log.e(TAG, "Could not read the error body: " + e.getMessage());
            } finally {
                errorBody.close();
            }
        }
        return response.message();
    }
}
