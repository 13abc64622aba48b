// Stand-in for AppUpdate's UpdateDialog (pers.loren.appupdate): the new-version dialog.
package pers.loren.appupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class UpdateDialog {
    /** The "later" button is offered only when mustUp is "0". */
    public static void showUpdateDialog(String mustUp, Activity activity, String text, final Runnable onUpdate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("New Version Available")
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton("update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onUpdate.run();
                    }
                });
        if ("0".equals(mustUp)) builder.setNegativeButton("later", null);
        builder.show();
    }
}
