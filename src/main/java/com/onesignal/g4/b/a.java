/*
 * Holds a string and a com.onesignal.e4.c.b value, both fixed at construction and returned
 * unchanged by b() and a().
 */
package com.onesignal.g4.b;

public class a {
    private final String a;
    private final com.onesignal.e4.c.b b;

    public a(String influenceId, com.onesignal.e4.c.b channel) {
        this.a = influenceId;
        this.b = channel;
    }

    public com.onesignal.e4.c.b a() {
        return this.b;
    }

    public String b() {
        return this.a;
    }
}
