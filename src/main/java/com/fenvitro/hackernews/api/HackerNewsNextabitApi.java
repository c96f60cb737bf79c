/*
 * Calls a stories service for story summaries and full stories, and scrapes a Hacker News item
 * page for its comments. getSummaries and getStories build a GET URL that repeats ids=, call
 * onStart at once, and when Ion completes they deliver either an ApiError or a list of Story
 * objects parsed from the response's "stories" array, dropping entries that are null or fail to
 * parse. getFlattenedComments starts a new thread that runs Jsoup and turns each comment row into
 * an HtmlParsedComment with depth, author, age and HTML body. Its callbacks run on that background
 * thread.
 */
package com.fenvitro.hackernews.api;

import android.content.Context;
import android.util.Log;

import com.fenvitro.hackernews.models.HtmlParsedComment;
import com.fenvitro.hackernews.models.Story;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HackerNewsNextabitApi {
    private static final String TAG = "HackerNewsNextabitApi";

    /**
     * Read once, when the class loads, and the two endpoint constants below are built from it at
     * the same time, so an override must come before the first use.
     */
    private static final String BASE_URL = System.getProperty("hn.stories.url", "https://stories-service.example/hn");

    private static final String SUMMARIES_API = BASE_URL + "/summaries";
    public interface GetSummariesCallback {
        void onStart();
        void success(ArrayList<Story> stories);
        void error(ApiError error);
    }

    private static final String STORIES_API = BASE_URL + "/stories";

    public interface GetStoriesCallback {
        void onStart();
        void success(ArrayList<Story> stories);
        void error(ApiError error);
    }

    public static void getSummaries(final Context context,
                                    List<Long> ids,
                                    final GetSummariesCallback callback) {
        StringBuilder url = new StringBuilder(SUMMARIES_API);


        // Ids [1, 2] give "/summaries?ids=1&ids=2&", with a trailing ampersand; an empty list
        // sends the bare endpoint.
        if (ids.size() > 0) {
            url.append("?");
            for (int i=0; i<ids.size(); i++) {
                url.append("ids=");
                url.append(String.valueOf(ids.get(i)));
                url.append("&");
            }
        }

        Log.d(TAG, "Fetching: " + url.toString());
        // Runs on the caller's thread before the request is sent.
        callback.onStart();
        Ion.with(context)
                .load(url.toString())
                .setTimeout(1000*10)
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> response) {
                         // withResponse() hands a failed request or unreadable answer over in the
                         // response.
                         if (e == null) e = response.getException();
                         if (e != null) {
                             callback.error(new ApiError(e));
                             Log.e(TAG, e.toString());
                         }
                         else {
                             JsonObject summaries = response.getResult();

                             ArrayList<Story> stories = new ArrayList<>();

                             // A missing, null or non-array "stories" field still leads to
                             // success, with an empty list.
                             if (summaries != null &&
                                     summaries.get("stories") != null &&
                                     !summaries.get("stories").isJsonNull() &&
                                     summaries.get("stories").isJsonArray()) {
                                 Log.d(TAG, "Total fetched " + summaries.get("stories").getAsJsonArray().size());

                                 JsonArray storiesArray = summaries.get("stories").getAsJsonArray();
                                 for(int x=0; x<storiesArray.size(); x++) {
                                     try {
                                         // Entries with no "id" field are skipped. An entry that
                                         // is not an object throws from getAsJsonObject, and the
                                         // catch below logs it and moves on.
                                         if (storiesArray.get(x) != null &&
                                                 !storiesArray.get(x).isJsonNull() &&
                                                 storiesArray.get(x).getAsJsonObject().get("id") != null )
                                         stories.add(new Story(context, storiesArray.get(x).getAsJsonObject()));
                                     }
                                     catch(Exception ex) {
                                         Log.e(TAG, ex.getMessage());
                                     }
                                 }
                             }
                             // Runs even when some entries were dropped, so the list can be
                             // shorter than the ids asked for, or empty.
                             callback.success(stories);
                         }
                    }
                });

    }

    /**
     * Same request and response shape as getSummaries; a malformed entry is logged and skipped.
     */
    public static void getStories(final Context context,
                                    List<Long> ids,
                                    final GetStoriesCallback callback) {
        StringBuilder url = new StringBuilder(STORIES_API);


        // Builds the query the same way as getSummaries: ids [1, 2] give "/stories?ids=1&ids=2&".
        if (ids.size() > 0) {
            url.append("?");
            for (int i=0; i<ids.size(); i++) {
                url.append("ids=");
                url.append(String.valueOf(ids.get(i)));
                url.append("&");
            }
        }

        Log.d(TAG, "Fetching: " + url.toString());
        // Runs on the caller's thread before the request is sent.
        callback.onStart();
        Ion.with(context)
                .load(url.toString())
                .setTimeout(1000*10)
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> response) {
                         // withResponse() hands a failed request or unreadable answer over in the
                         // response.
                         if (e == null) e = response.getException();
                         if (e != null) {
                             callback.error(new ApiError(e));
                             Log.e(TAG, e.toString());
                         }
                         else {
                             JsonObject summaries = response.getResult();

                             ArrayList<Story> stories = new ArrayList<>();

                             // A missing, null or non-array "stories" field still leads to
                             // success, with an empty list.
                             if (summaries != null &&
                                     summaries.get("stories") != null &&
                                     !summaries.get("stories").isJsonNull() &&
                                     summaries.get("stories").isJsonArray()) {
                                 Log.d(TAG, "Total fetched " + summaries.get("stories").getAsJsonArray().size());

                                 JsonArray storiesArray = summaries.get("stories").getAsJsonArray();
                                 for(int x=0; x<storiesArray.size(); x++) {
                                     try {
                                         // Unlike getSummaries, this does not require an "id"
                                         // field; only null entries are skipped before parsing.
                                         if (storiesArray.get(x) != null && !storiesArray.get(x).isJsonNull()) {
                                             stories.add(new Story(context, storiesArray.get(x).getAsJsonObject()));
                                         }
                                     }
                                     catch(Exception ex) {
                                         Log.e(TAG, ex.toString());
                                     }
                                 }
                             }
                             // Runs even when some entries were dropped, so the list can be
                             // shorter than the ids asked for, or empty.
                             callback.success(stories);
                         }
                    }
                });

    }

    public interface GetFlattenedComments {
        void success(ArrayList<HtmlParsedComment> comments);
        void error(Exception exception);
    }

    public static void getFlattenedComments(final Context context,
                                            final Long itemId,
                                            final GetFlattenedComments callback) {
         Log.d(TAG, "Starting comment fetch for: " + itemId);

         // A new thread is made for each call because Jsoup's get() blocks; both callbacks run on
         // this thread, not the main thread.
         Thread thread = new Thread(new Runnable() {
             @Override
             public void run() {
                 ArrayList<HtmlParsedComment> comments = new ArrayList<HtmlParsedComment>();

                 try {
                     // The hn.web.url property is read on each call, unlike the base URLs above,
                     // which are read once.
                     Document doc = Jsoup.connect(System.getProperty("hn.web.url", "https://news.ycombinator.com") + "/item?id=" + itemId).get();
                     Log.d(TAG, "Title: " + doc.title());
                     // Comment rows are visited in document order, and that order becomes the
                     // order of the flat list.
                     Elements commentElements = doc.select(".comtr");

                     Log.d(TAG, "No. of comments: " + commentElements.size());
                     for (Element c : commentElements) {
                         // Depth is the width attribute of the indent cell's first child divided
                         // by 40 with integer division: 0 gives 0, 80 gives 2, 50 gives 1. If any
                         // lookup here finds no element, or the width is not a number, the method
                         // throws and the whole fetch goes to error with no partial list.
                         int indentation = (Integer.parseInt(c.select("td .ind").get(0).children().get(0).attr("width"))) / 40;
                         String user = c.select(".hnuser").get(0).text();
                         // The age text is taken from the first child of the age span.
                         String timeAgo = c.select("span .age").get(0).children().get(0).text();
                         String htmlItem = c.select(".commtext").get(0).html();

                         // Kill the reply link.
                         if (htmlItem.indexOf("<div class=\"reply\">") > 0)
                         {
                             // Keeps the text before the reply div: "text<div class="reply">..."
                             // becomes "text".
                             htmlItem = htmlItem.substring(0, htmlItem.indexOf("<div class=\"reply\">"));
                         }

                         comments.add(new HtmlParsedComment(indentation, user, timeAgo, htmlItem));
                     }
                     // Runs only after every row has parsed.
                     callback.success(comments);
                 } catch (Exception e) {
                     Log.e(TAG, e.toString());
                     // Passes the raw exception, not an ApiError, in keeping with the
                     // GetFlattenedComments interface.
                     callback.error(e);
                 }
             }
         });

        thread.start();
    }

}
