/*
 * Holds the list of top story ids and serves fixed-size pages of it. Requests that arrive while
 * the list is empty are deferred. Creating the manager starts an id fetch right away. hasStories
 * and getPage either use the current ids or queue a ready callback, and runReadyCallbacks drains
 * that queue when the fetch succeeds or fails. Pages are loaded through getStories and passed on
 * to this class's own callback interface.
 */
package com.fenvitro.hackernews.managers

import android.content.Context
import android.util.Log
import com.fenvitro.hackernews.api.ApiError
import com.fenvitro.hackernews.api.HackerNewsFirebaseApi
import com.fenvitro.hackernews.api.getStories
import com.fenvitro.hackernews.models.Story

const val TAG = "TopStoriesManager"
const val PAGE_SIZE = 10

/**
 * Keeps track of the top story IDs and loads pages of stories for them.
 */
class TopStoriesManager(val context: Context) {

    /**
     * An empty list is read as not loaded yet. After a fetch that returns no ids, every later call
     * queues until the next refresh.
     */
    var ids: ArrayList<Long> = ArrayList()
    private var onreadycallbacks = ArrayList<OnReadyCallback>()

    init {
        Log.d(TAG, "Start top fetch")
        refreshTopStoryIds()
    }

    fun hasStories(pageNumber: Int, callback: HasStoriesCallback) {
        fun check() {
            // Both bounds are clamped to ids.size. With 25 ids, page 2 covers indices 20 to 25 (5
            // ids) and page 3 is empty, which gives false.
            val pageIds = ids.subList(
                kotlin.math.min(ids.size, (pageNumber * PAGE_SIZE)),
                kotlin.math.min(ids.size, ((pageNumber + 1) * PAGE_SIZE))
            )
            callback.hasStories(pageIds.size != 0)
        }

        if (ids.size > 0) {
            check()
        } else {
            // If the id fetch fails, the queued check finds no ids and reports false.
            onReady(object : OnReadyCallback {
                override fun ready() {
                    check()
                }
            })
        }
    }

    fun getPage(pageNumber: Int, callback: GetStoriesCallback) {

        fun returnPage() {
            Log.d(TAG, "Starting fetch")
            val pageIds = ids.subList(
                kotlin.math.min(ids.size, (pageNumber * PAGE_SIZE)),
                kotlin.math.min(ids.size, ((pageNumber + 1) * PAGE_SIZE))
            )
            if (ids.size > 0 && pageIds.size > 0) {
                // This is fully qualified because this class's nested GetStoriesCallback hides the
                // api interface of the same name.
                getStories(context, pageIds, object : com.fenvitro.hackernews.api.GetStoriesCallback {
                    override fun success(stories: ArrayList<Story>) {
                        callback.success(stories)
                    }

                    override fun error(apiError: ApiError) {
                        callback.error(apiError)
                    }
                })
            } else {
                Log.d(TAG, "Done 0 fetch")
                callback.success(ArrayList())
            }
        }

        if (ids.size > 0) {
            returnPage()
        } else {
            // Queued requests run once the top-ID fetch ends; after an error they find no ids.
            onReady(object : OnReadyCallback {
                override fun ready() {
                    returnPage()
                }
            })
        }
    }

    private fun onReady(callback: OnReadyCallback) {
        onreadycallbacks.add(callback)
    }

    fun refreshTopStoryIds() {
        // Clearing ids first makes calls made during the refresh queue instead of reading old ids.
        ids = ArrayList()

        HackerNewsFirebaseApi.getTopStoryIds(context, object :
            HackerNewsFirebaseApi.GetTopStoriesCallback {
            override fun success(ids: ArrayList<Long>) {
                Log.d(TAG, "Complete top fetch")
                // The qualifier is needed because the parameter ids hides the property.
                this@TopStoriesManager.ids = ids
                runReadyCallbacks()
            }

            override fun error(apiError: ApiError) {
                runReadyCallbacks()
            }
        })

    }

    private fun runReadyCallbacks() {
        for (callback in onreadycallbacks) {
            callback.ready()
        }
        // The list is replaced only after the loop, so each queued callback runs once per fetch.
        onreadycallbacks = ArrayList()
    }

    internal interface OnReadyCallback {
        fun ready()
    }

    // Interfaces and callbacks
    interface HasStoriesCallback {
        fun hasStories(hasStories: Boolean)
    }

    interface GetStoriesCallback {
        fun success(stories: ArrayList<Story>)
        fun error(error: ApiError)
    }
}
