/*
 * Screens extend this to share one tracked progress dialog and toast helpers; showProgress and
 * showToast are plain aliases of showLoading and showMessage.
 */
package base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.us.jk.receiptscanner.application.App;

import java.util.Locale;

/**
 * The screens' common base: a progress dialog, short messages and the app's chosen language.
 */
public class BaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    public void showLoading(String message) {
        // Dismisses any earlier dialog first, so at most one is tracked and none is left showing
        // out of reach.
        hideLoading();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        // Not cancelable: back presses and outside taps leave it up until hideLoading.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when it wasn't showing, so a second hide does nothing.
        progressDialog = null;
    }

    public void showProgress(String message) {
        showLoading(message);
    }

    public void hideProgress() {
        hideLoading();
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String message) {
        showMessage(message);
    }

    /**
     * Applies the language chosen in the settings to the activity's resources.
     */
    public void prepareActivity(Activity activity) {
        Locale locale = App.getInstance().getLocale();
        // This also changes the process-wide default used by default-locale formatting; views
        // inflated before this call keep their text.
        Locale.setDefault(locale);
        Configuration configuration = activity.getResources().getConfiguration();
        configuration.setLocale(locale);
        activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
    }
}
