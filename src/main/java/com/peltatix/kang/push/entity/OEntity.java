package com.peltatix.kang.push.entity;

/**
 * A pushed message, read from its JSON by Gson.
 */
public class OEntity {
    private String pass;
    private String URL;
    private String title;
    private String description;

    public String getPass() {
        return pass;
    }

    public String getURL() {
        return URL;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
