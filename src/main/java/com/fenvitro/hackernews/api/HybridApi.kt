/*
 * Loads a batch of stories by sending one summaries request plus one Firebase item request per id,
 * then merges their results. Each callback updates local state captured by the nested check
 * function and then calls it. Check acts only when all Firebase requests have reported and the
 * summaries request has succeeded or failed. Comment data from Firebase is copied onto the
 * matching summary stories. The summaries request alone decides success or error, while a failed
 * Firebase item only leaves its story's fields unmerged.
 */
package com.fenvitro.hackernews.api

import android.content.Context
import android.util.Log
import com.fenvitro.hackernews.models.HNItem
import com.fenvitro.hackernews.models.Story

const val TAG = "HybridApi"

fun getStories(context: Context, ids: List<Long>, callback: GetStoriesCallback) {
    // Firebase successes and failures are counted together against ids.size. With an empty ids
    // list that condition holds from the start, so only the summaries outcome matters.
    var failedFirebase = 0
    var successFirebase = 0
    // Stops a second callback after success or error has been delivered.
    var calledBack = false

    var nextabitApiSuccess = false
    var nextabitApiError = false
    var storiesFromApi = ArrayList<Story>()
    var error: ApiError = ApiError(500, "Error", "Error")

    val hnItems = ArrayList<HNItem>()

    // Calls back once every Firebase item has finished and the summaries request has completed
    fun check(){
        if (!calledBack && failedFirebase + successFirebase == ids.size) {
            Log.d(TAG, "Fetched all")

            if(nextabitApiSuccess){
                for(story in storiesFromApi){
                    for (item in hnItems){
                        // Stories are matched to items by scanning every pair of ids. A story
                        // whose Firebase item failed keeps its own kids and descendants.
                        if(story.hnId == item.id){
                            story.kids = item.kids
                            story.descendants = item.descendants
                        }
                    }
                }
                callback.success(storiesFromApi)
                calledBack = true
            }else if(nextabitApiError){
                calledBack = true
                callback.error(error)
            }
        }
    }

    HackerNewsNextabitApi.getSummaries(context, ids, object: HackerNewsNextabitApi.GetSummariesCallback{
        override fun onStart() {
            Log.d(TAG, "Started fetch")
        }

        override fun success(stories: ArrayList<Story>) {
            Log.d(TAG, "Fetched ${stories.size} stories")
            for (story in stories) {
                Log.d(TAG, "Story ID: ${story.hnId} summary:${story.summary}")
            }
            storiesFromApi = stories
            nextabitApiSuccess = true
            nextabitApiError = false

            check()
        }

        override fun error(apiError: ApiError) {
            Log.e(TAG, "error fetching stories: $apiError")

            nextabitApiSuccess = false
            nextabitApiError = true
            error = apiError
            check()
        }
    })

    for (number in ids) {
        HackerNewsFirebaseApi.getItem(context, number, object : HackerNewsFirebaseApi.GetItemCallback {
            override fun success(item: HNItem) {
                hnItems.add(item)
                successFirebase += 1
                check()
            }

            override fun error(e: ApiError) {
                failedFirebase += 1
                check()
            }
        })
    }

}
