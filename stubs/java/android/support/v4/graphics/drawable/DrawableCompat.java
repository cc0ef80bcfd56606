// Stand-in for android.support.v4.graphics.drawable.DrawableCompat (Android Support Library, not
// served here). Called by the served rating dialog library; a thin bridge to
// androidx.core.graphics.drawable.DrawableCompat.
package android.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

public final class DrawableCompat {

    public static void setTint(Drawable drawable, int tint) {
        androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, tint);
    }
}
