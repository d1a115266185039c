// Stand-in for Crashlytics Answers: a content view event that keeps its content name.
package com.crashlytics.android.answers;

public class ContentViewEvent {

    private String contentName;

    public ContentViewEvent putContentName(String contentName) {
        this.contentName = contentName;
        return this;
    }

    public String getContentName() {
        return contentName;
    }
}
