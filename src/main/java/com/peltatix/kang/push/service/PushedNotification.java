/*
 * An immutable notification record whose id, title, message and payload are public final strings
 * set once by the constructor.
 */
package com.peltatix.kang.push.service;

public class PushedNotification {
    public final String id;
    public final String title;
    public final String message;
    public final String payload;

    public PushedNotification(String id, String title, String message, String payload) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.payload = payload;
    }
}
