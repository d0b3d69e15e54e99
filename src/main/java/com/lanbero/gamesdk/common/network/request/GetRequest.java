/*
 * Builds a GET address by adding each instance field of the api object as a query parameter, read
 * by reflection. It then opens that address through BaseRequest.connect with the default GET
 * method.
 */
package com.lanbero.gamesdk.common.network.request;

import android.app.Activity;
import android.net.Uri;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;

/**
 * A GET: the api object's own fields go as query parameters.
 */
public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(Activity lifecycle) {
        super(lifecycle);
    }

    @Override
    protected HttpURLConnection open() throws IOException {
        Uri.Builder builder = Uri.parse(url()).buildUpon();
        // getDeclaredFields leaves out inherited fields. Static fields and synthetic ones, such as
        // an inner class's outer reference, are skipped, as are null values. Each value goes
        // through String.valueOf, so an int 5 becomes "5".
        for (Field field : requestApi.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(requestApi);
                if (value != null) {
                    builder.appendQueryParameter(field.getName(), String.valueOf(value));
                }
            } catch (IllegalAccessException e) {
                // Wrapped so the failure reaches the listener's onFail.
                throw new IOException(e);
            }
        }
        return connect(builder.build().toString());
    }
}
