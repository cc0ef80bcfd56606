// Stand-in type com.onesignal.v2 (a minified OneSignal SDK 4.x internal: an API response handler).
// Named only by the stray files under src/main/java/com/onesignal/g4/**; nothing calls into it.
package com.onesignal;

public interface v2 {
}
