/*
 * Sends JSON requests to the Parse REST API with the master key, so tests can put in rows and read
 * back what the app wrote. Every request goes through call, which throws an AssertionError on a
 * status of 300 or above and otherwise parses the reply as one JSON object. create records each
 * row it makes in a static list that lasts for the whole JVM, and deleteCreated removes those
 * rows, empties the list and then sweeps the rows stored under the given place ids.
 */
package com.zalrevan.restaurant.host;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tests' own access to the Parse stand-in (with the master key that only stubs/ and the
 * tests use), to put in the rows a test needs and to read what the app wrote.
 */
public class Backend {

    private static final String URL = "https://api.parse.com/1/";
    /**
     * Pairs of class name and object id, in the order create made them; only deleteCreated empties
     * it.
     */
    private static final List<String[]> created = new ArrayList<String[]>();

    public static JSONObject call(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(URL + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "YOUR_APPLICATION_ID_BASE");
        connection.setRequestProperty("X-Parse-Master-Key", "stubs-master-key");
        connection.setRequestProperty("Content-Type", "application/json");
        // find and delete pass null, so nothing is written for them; create's POST sends the row
        // as UTF-8 JSON.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // A status of 300 or above is read from the error stream, so the AssertionError below
        // carries the server's reply text.
        try (InputStream in = connection.getResponseCode() < 300 ? connection.getInputStream()
                : connection.getErrorStream()) {
            in.transferTo(text);
        }
        if (connection.getResponseCode() >= 300) {
            throw new AssertionError(method + " " + path + ": " + text);
        }
        return new JSONObject(text.toString("UTF-8"));
    }

    /** The rows of a class that match the where clause (JSON), newest first. */
    public static JSONArray find(String className, String where) throws Exception {
        // The where clause is URL-encoded into the query: {"placeId":"p1"} asks for rows whose
        // placeId is p1, and order=-createdAt sorts them newest first.
        return call("GET", "classes/" + className + "?order=-createdAt&where=" + URLEncoder.encode(where, "UTF-8"), null)
                .getJSONArray("results");
    }

    /** Adds a row that deleteCreated() removes again. */
    public static String create(String className, JSONObject row) throws Exception {
        String id = call("POST", "classes/" + className, row).getString("objectId");
        created.add(new String[]{className, id});
        return id;
    }

    /** A favoriteRestaurants row as the app writes it. */
    public static String createRestaurant(String placeId, String name, String city, double latitude,
                                          double longitude, String... addBy) throws Exception {
        // Besides the given fields, every row gets the same street, phone, website and
        // specialties, an empty hours array and a GeoPoint; with no addBy arguments, addBy is an
        // empty array.
        JSONObject row = new JSONObject()
                .put("placeId", placeId).put("Name", name).put("City", city).put("Street", "Teststraat 1")
                .put("phoneNumber", "+31 20 555 0000").put("website", "www.test.example")
                .put("specialties", "dinner").put("hours", new JSONArray())
                .put("point", new JSONObject().put("__type", "GeoPoint").put("latitude", latitude)
                        .put("longitude", longitude))
                .put("addBy", new JSONArray(addBy));
        return create("favoriteRestaurants", row);
    }

    public static void delete(String className, String objectId) throws Exception {
        call("DELETE", "classes/" + className + "/" + objectId, null);
    }

    /** Removes the rows this run added, and the rows the app wrote for the given place ids. */
    public static void deleteCreated(String... placeIds) throws Exception {
        for (String[] row : created) {
            // A row is deleted only if the lookup still finds it, so a row already removed during
            // the test is skipped.
            if (find(row[0], new JSONObject().put("objectId", row[1]).toString()).length() > 0) {
                delete(row[0], row[1]);
            }
        }
        // The list is emptied only after every delete succeeded; if one throws, its entries stay.
        created.clear();
        for (String placeId : placeIds) {
            for (String className : new String[]{"favoriteRestaurants", "review", "saveReviews"}) {
                // favoriteRestaurants rows match on placeId, while review and saveReviews rows
                // match on restaurantId; every match is deleted.
                String key = className.equals("favoriteRestaurants") ? "placeId" : "restaurantId";
                JSONArray rows = find(className, new JSONObject().put(key, placeId).toString());
                for (int i = 0; i < rows.length(); i++) {
                    delete(className, rows.getJSONObject(i).getString("objectId"));
                }
            }
        }
    }
}
