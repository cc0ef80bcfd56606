// Stand-in for android.support.v7.app.AppCompatDialog (Android Support Library, not served here).
// The served rating dialog (com.codemybrainsout.rating:ratingdialog:1.0.8) extends it; this thin
// bridge hands everything to androidx.appcompat.app.AppCompatDialog (onCreate and show are inherited).
package android.support.v7.app;

import android.content.Context;

public class AppCompatDialog extends androidx.appcompat.app.AppCompatDialog {

    public AppCompatDialog(Context context) {
        super(context);
    }
}
