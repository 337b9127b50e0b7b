// Stand-in for Answers' ContentViewEvent (the analytics service is not available here): collects
// the content name and custom attributes that Answers.logContentView writes to the log.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContentViewEvent {

    private String contentName;
    private final Map<String, String> customAttributes = new LinkedHashMap<>();

    public ContentViewEvent putContentName(String contentName) {
        this.contentName = contentName;
        return this;
    }

    public ContentViewEvent putCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return "contentView name=" + contentName + " attributes=" + customAttributes;
    }
}
