/*
 * Path pieces added to the Firebase base URL by the client.
 */
package com.fenvitro.hackernews.api;

class APIS {
    public static final String ITEM = "/item/";
    public static final String TOP_STORIES = "/topstories.json";
}
