/*
 * Receives the result of a story load: the story list or an ApiError.
 */
package com.fenvitro.hackernews.api

import com.fenvitro.hackernews.models.Story

interface GetStoriesCallback {
    fun success(stories: ArrayList<Story>)
    fun error(apiError: ApiError)
}
