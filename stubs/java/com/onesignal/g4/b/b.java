// Stand-in type com.onesignal.g4.b.b (a minified OneSignal SDK 4.x internal: outcome event params).
// Named only by the stray files under src/main/java/com/onesignal/g4/**; nothing calls into it.
package com.onesignal.g4.b;

public class b {
}
