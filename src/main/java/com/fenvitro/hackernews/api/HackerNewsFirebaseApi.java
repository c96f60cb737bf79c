/*
 * Fetches the top-story id list and single items from the Hacker News Firebase JSON endpoints
 * through Ion. getTopStoryIds and getItem run asynchronously and report through callback
 * interfaces, wrapping any request failure in an ApiError, while getItemSync blocks its caller and
 * returns null when it fails. The base URL can be replaced through the hn.firebase.url system
 * property.
 */
package com.fenvitro.hackernews.api;

import android.content.Context;
import android.util.Log;

import com.fenvitro.hackernews.models.HNItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class HackerNewsFirebaseApi {

    private static final String TAG = "HackerNewsFirebaseApi";

    /**
     * Read once, when the class loads, so the property has to be set before the first use of this
     * class.
     */
    private static final String BASE_URL = System.getProperty("hn.firebase.url", "https://hacker-news.firebaseio.com/v0");

    public interface GetTopStoriesCallback {
        void success(ArrayList<Long> ids);
        void error(ApiError error);
    }

    public static void getTopStoryIds (  Context context,
                                         final GetTopStoriesCallback callback) {

        Log.d(TAG, "Started fetching top story ids: ");

        Ion.with(context)
                .load(BASE_URL + APIS.TOP_STORIES)
                .setTimeout(1000*10)
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {
                        // Exactly one of the two callback methods runs for each request.
                        if (e != null) {
                            Log.e(TAG, "Could not fetch top stories:" + e.toString());
                            callback.error(new ApiError(e));
                        }
                        else {
                            Log.d(HackerNewsFirebaseApi.TAG, "ids: " + result.toString());
                            ArrayList<Long> ids = new ArrayList<Long>();
                            for (int i=0; i<result.size(); i++) {
                                // The response is expected to be a flat array of numbers, and each
                                // one becomes a Long in the same order.
                                ids.add(result.get(i).getAsLong());
                            }

                            callback.success(ids);
                        }
                    }
                });
    }


    public interface GetItemCallback {
        void success(HNItem item);
        void error(ApiError error);
    }

    public static void getItem(final Context context,
                               final Long id,
                               final GetItemCallback callback) {

        // For id 8863 this builds BASE_URL + "/item/8863.json".
        String uri = BASE_URL + APIS.ITEM + id + ".json";
        Log.d(TAG, "Started item fetch for id: " + id);
        Ion.with(context)
                .load(uri)
                .setTimeout(1000*10)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            Log.e(TAG, "Item fetch ERROR for id: " + id);
                            callback.error(new ApiError(e));
                        } else {
                            // Success
                            HNItem hnItem = new HNItem(result);
                            callback.success(hnItem);
                            Log.d(TAG, "Item fetch SUCCESS for id: " + id);

                        }
                    }
                });
    }

    public static HNItem getItemSync(final Context context,
                                     final long id) {
        HNItem parsedItem = null;

        String uri = BASE_URL + APIS.ITEM + id + ".json";
        Log.d(TAG, "Started item fetch (SYNC) for id: " + id);
        JsonObject item = null;
        try {
            // get() blocks the calling thread until the response comes, and this request sets no
            // timeout.
            item = Ion.with(context)
                    .load(uri)
                    .asJsonObject()
                    .get();

            parsedItem = new HNItem(item);

        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that catching InterruptedException clears, so code
            // further up can still see it.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }


        // Null when the wait was interrupted or the request failed.
        return parsedItem;

    }

}
