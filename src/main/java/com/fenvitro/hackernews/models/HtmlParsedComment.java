/*
 * Holds one comment as display-ready parts, an indentation depth, a user name, a time-ago label
 * and its HTML, all set once in the constructor and only read afterward.
 */
package com.fenvitro.hackernews.models;

public class HtmlParsedComment {

    private final int indentation;
    private final String user;
    private final String timeAgo;
    private final String htmlString;

    public HtmlParsedComment(int indentation, String user, String timeAgo, String htmlString){
        this.indentation =  indentation;
        this.user = user;
        this.timeAgo = timeAgo;
        this.htmlString = htmlString;
    }

    public int getIndentation() {
        return indentation;
    }

    public String getUser() {
        return user;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public String getHtmlString() {
        return htmlString;
    }
}
