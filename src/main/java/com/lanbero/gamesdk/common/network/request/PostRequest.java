/*
 * Sends a POST whose body is the JSON text set through json(), or {} when none was set; json(map)
 * serializes the map with the shared mapper.
 */
package com.lanbero.gamesdk.common.network.request;

import android.app.Activity;

import com.lanbero.gamesdk.common.utils.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * A POST with a JSON body.
 */
public class PostRequest extends BaseRequest<PostRequest> {
    private String body = "{}";

    public PostRequest(Activity lifecycle) {
        super(lifecycle);
    }

    public PostRequest json(Map<String, Object> map) {
        return json(Utils.mapToJson(map));
    }

    public PostRequest json(String json) {
        this.body = json;
        return this;
    }

    @Override
    protected HttpURLConnection open() throws IOException {
        HttpURLConnection connection = connect(url());
        // The method is set before write(), since getOutputStream there opens the connection and
        // the method cannot change afterwards.
        connection.setRequestMethod("POST");
        write(connection, body);
        return connection;
    }
}
