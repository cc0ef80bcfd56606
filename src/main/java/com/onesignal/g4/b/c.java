/*
 * Declares nine operations over b items, name/value strings, string id sets, and
 * com.onesignal.e4.c.a lists.
 */
package com.onesignal.g4.b;

import com.onesignal.v2;

import java.util.List;
import java.util.Set;

public interface c {
    void a(String name, String value);

    List<com.onesignal.e4.c.a> b(String name, List<com.onesignal.e4.c.a> items);

    Set<String> c();

    void d(b item);

    List<b> e();

    void f(Set<String> ids);

    void g(b item);

    void h(String name, int count, b item, v2 callback);

    void i(b item);
}
