/*
 * Robolectric tests of the category screen: adding with a name check, deleting behind a confirm
 * dialog, and choosing the current category. Each step is checked against both the list rows and
 * the categories and current category that App keeps. The helpers click and then idle the looper,
 * then force a layout of the list so that row views exist to read. The first test also shows that
 * the saved current category names new scan files and titles the camera screen.
 */
package com.us.jk.receiptscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.us.jk.receiptscanner.application.App;
import com.us.jk.receiptscanner.view.camera.CameraOpenActivity;
import com.us.jk.receiptscanner.view.main.CategoryActivity;

import java.io.File;

import app.scanner.ReceiptFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Categories through CategoryActivity. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    /**
     * Each test sets this before the row helpers use it.
     */
    private RecyclerView list;

    /** ButterKnife's debounce turns clicks back on through the main looper, so each click idles it. */
    private static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        // Flushes adapter updates posted by the last click before laying out.
        shadowOf(Looper.getMainLooper()).idle();
        // Exact 1000x4000 specs give room for every row, so each position has a bound holder
        // instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String name(int position) {
        return ((TextView) row(position).findViewById(R.id.tvName)).getText().toString();
    }

    private boolean checked(int position) {
        return ((RadioButton) row(position).findViewById(R.id.rbSelected)).isChecked();
    }

    private void delete(int position, int button) {
        click(row(position).findViewById(R.id.btDelete));
        // The delete button opens a confirm dialog, and the chosen button decides whether the row
        // goes.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        click(ask.getButton(button));
        assertFalse(ask.isShowing());
    }

    @Test
    public void addDeleteAndSaveTheCurrentCategory() {
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().visible().get();
        list = activity.findViewById(R.id.recyclerView);
        // A fresh store starts with five categories, ETC first and current.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("ETC", name(0));
        assertTrue(checked(0));
        assertFalse(checked(1));

        // An empty name is refused and the dialog stays.
        click(activity.findViewById(R.id.btAdd));
        Dialog add = ShadowDialog.getLatestDialog();
        click(add.findViewById(R.id.btSave));
        assertEquals(activity.getString(R.string.txt_please_enter_correct_name), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
        ((EditText) add.findViewById(R.id.tvName)).setText("food");
        click(add.findViewById(R.id.btSave));
        assertFalse(add.isShowing());
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("FOOD", name(5));
        assertTrue(checked(5));
        assertFalse(checked(0));
        assertEquals("FOOD", App.getInstance().getCategory());
        assertEquals(6, App.getInstance().getCategories().size());

        // Delete asks first: cancel keeps the row, yes on the current one hands over to the first.
        delete(1, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(6, list.getAdapter().getItemCount());
        // Removing the current category passes current to the first row, ETC.
        delete(5, DialogInterface.BUTTON_POSITIVE);
        assertEquals(5, list.getAdapter().getItemCount());
        assertTrue(checked(0));
        assertEquals("ETC", App.getInstance().getCategory());
        assertEquals(5, App.getInstance().getCategories().size());
        assertTrue(App.getInstance().getCategories().get(0).isSelected());

        // A tap selects one category alone; Save keeps it.
        click(row(2));
        assertTrue(checked(2));
        assertFalse(checked(0));
        // The tap changes only the list's radio state; App's current category changes only on
        // Save.
        assertEquals("ETC", App.getInstance().getCategory());
        click(activity.findViewById(R.id.btSave));
        assertEquals("TRAVEL", App.getInstance().getCategory());
        assertTrue(App.getInstance().getCategories().get(2).isSelected());
        assertFalse(App.getInstance().getCategories().get(0).isSelected());
        assertTrue(activity.isFinishing());

        // Scans saved now carry the category, and the camera screen shows it.
        String saved = new File(ReceiptFiles.saveScan(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))).getName();
        // File names begin with the current category, followed by eight date digits and six time
        // digits.
        assertTrue(saved, saved.matches("TRAVEL_\\d{8}_\\d{6}\\.jpg"));
        CameraOpenActivity camera = Robolectric.buildActivity(CameraOpenActivity.class).setup().get();
        assertEquals("TRAVEL", ((TextView) camera.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void deletingTheLastCategoryLeavesAnEmptyList() {
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().visible().get();
        list = activity.findViewById(R.id.recyclerView);
        // Each deletion removes the current category, which hands over to the next, up to the last one.
        for (int left = 5; left > 0; left--) {
            assertTrue(checked(0));
            delete(0, DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals(0, list.getAdapter().getItemCount());
        // Deleting every category is allowed and leaves App with none.
        assertEquals(0, App.getInstance().getCategories().size());
    }
}
