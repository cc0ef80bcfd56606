// Stand-in for android.support.v4.content.ContextCompat (Android Support Library, not served here).
// Called by the served rating dialog library; a thin bridge to androidx.core.content.ContextCompat.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }
}
