/*
 * Shows a two-button alert with the app logo as its icon; because it is not cancelable, back
 * presses and outside taps do not close it, so only the positive or negative button ends it.
 */
package app.scanner;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.us.jk.receiptscanner.R;

public class DialogHelper {

   public static void showDialog(Context context, String title, String message, String ok, String cancel, DialogInterface.OnClickListener onOkListener, DialogInterface.OnClickListener onCancelListener) {
      AlertDialog.Builder builder = new AlertDialog.Builder(context)
              .setTitle(title)
              .setIcon(R.drawable.ic_logo)
              .setMessage(message)
              .setCancelable(false)
              .setPositiveButton(ok, onOkListener)
              .setNegativeButton(cancel, onCancelListener);
      AlertDialog alertDialog = builder.create();
      alertDialog.show();
   }
}
