// Stand-in type com.onesignal.e4.c.b (a minified OneSignal SDK 4.x internal: an influence channel).
// Named only by the stray files under src/main/java/com/onesignal/g4/**; nothing calls into it.
package com.onesignal.e4.c;

public enum b {
}
