// Stand-in type com.onesignal.e4.c.a (a minified OneSignal SDK 4.x internal: an influence).
// Named only by the stray files under src/main/java/com/onesignal/g4/**; nothing calls into it.
package com.onesignal.e4.c;

public class a {
}
