/*
 * Builds the on-screen button grid for one device. Buttons are taken in list order and packed into
 * horizontal rows that each hold device.columns width units, with each button taking span units.
 * Every button is styled, tagged with its DButton and wired to the given listeners. The rows are
 * then stacked vertically or, in landscape with the setting on, divided between two side-by-side
 * halves, and the caller gets the outer layout plus a map from each DButton to its view.
 */
package app.remote;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import app.dialog.TextInputDialog;
import app.settings.SettingsManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.lorronix.android.irplus.ActivityHelper;
import net.lorronix.android.irplus.MainTabbedActivity;
import net.lorronix.android.irplus.R;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;

public abstract class DeviceLayoutBuilder
 {
    public static LayoutResult buildLayout(final Activity activity, final Device device, final ActivityHelper activityHelper, final View.OnTouchListener onTouchListener, final View.OnClickListener onClickListener) {
        final LayoutResult layoutResult = new LayoutResult();
        final int orientation = activity.getResources().getConfiguration().orientation;
        // Defaults to true when the setting has never been stored.
        final boolean splitLandscapeLayout = (Boolean)SettingsManager.getInstance(activity).get("SPLIT_LANDSCAPE_LAYOUT", Boolean.TRUE);
        final LinearLayout layout = new LinearLayout(activity);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        // Counts the width units used in the current row, not the number of buttons.
        int column = 0;
        LinearLayout currentRow = new LinearLayout(activity);
        currentRow.setGravity(Gravity.CENTER_HORIZONTAL);
        currentRow.setBaselineAligned(false);
        currentRow.setWeightSum(1.0f);
        final ArrayList<LinearLayout> rows = new ArrayList<LinearLayout>();
        // A null device still returns a layout, with no rows and an empty button map.
        if (device == null) {
            layoutResult.layout = layout;
            return layoutResult;
        }
        final Iterator<DButton> iterator = device.buttons.iterator();
        while (iterator.hasNext()) {
            final DButton dButton = iterator.next();
            // Start a new row once the current one is full
            if (column >= device.columns) {
                // A button only wraps when the row is already full, so one wider than the room
                // left still joins it: with 4 columns, column 3 and span 2, the button is placed
                // and column becomes 5.
                rows.add(currentRow);
                currentRow = new LinearLayout(activity);
                currentRow.setGravity(Gravity.CENTER_HORIZONTAL);
                currentRow.setBaselineAligned(false);
                currentRow.setWeightSum(1.0f);
                column = 0;
            }
            final AppCompatButton view = new AppCompatButton(activity);
            UiHelper.setButtonTint(view, dButton.backgroundColor);
            // A button with both colors 0 is made INVISIBLE, so it keeps its slot in the row.
            if (dButton.backgroundColor == 0 && dButton.labelColor == 0) {
                view.setVisibility(View.INVISIBLE);
            }
            // Width 0 plus a weight of span/columns shares the row by weight against weightSum 1,
            // so span 2 of 4 columns takes half the row.
            view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, dButton.span / (float)device.columns));
            view.setAllCaps(false);
            // The accessibility description spells out known icon glyphs as words.
            view.setContentDescription(SymbolNames.replaceGlyphs(dButton.buttonLabel));
            final String bitmap = dButton.bitmap;
            if (bitmap != null) {
                UiHelper.setButtonImageFromBase64(activity, view, bitmap, dButton.bitmapHeight);
            }
            UiHelper.setTextWithIconFont(activity, dButton.buttonLabel, view);
            view.setTextColor(dButton.labelColor);
            // For example, labelSize 18 with scaleRatio 0.5 gives 9 dip.
            final float textSize = dButton.labelSize * device.scaleRatio;
            // A zero size hides the label with a near-zero size and a transparent color.
            if (textSize == 0.0f) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 1.0E-4f);
                view.setTextColor(Color.TRANSPARENT);
            }
            else {
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            }
            final int[] padding = dButton.padding;
            if (padding != null) {
                // The array is read as left, top, right, bottom and must hold at least four
                // entries.
                view.setPadding(padding[0], padding[1], padding[2], padding[3]);
            }
            // Only shrinking ratios apply, to whatever padding the button has now, truncated to
            // int: padding 10 at ratio 0.75 becomes 7. The minimum heights are cleared so the
            // button can get shorter.
            if (device.scaleRatio < 1.0) {
                view.setPadding((int)(view.getPaddingLeft() * device.scaleRatio), (int)(view.getPaddingTop() * device.scaleRatio), (int)(view.getPaddingRight() * device.scaleRatio), (int)(view.getPaddingBottom() * device.scaleRatio));
                view.setMinHeight(0);
                view.setMinimumHeight(0);
            }
            // Listeners can read the DButton back from the view through this tag.
            view.setTag(R.id.DBUTTON_TRANSFER, dButton);
            if (onTouchListener != null) {
                view.setOnTouchListener(onTouchListener);
            }
            if (onClickListener != null) {
                view.setOnClickListener(onClickListener);
            }
            // This runs after the generic listeners, so it replaces them: in MainTabbedActivity a
            // SET_METADATA button drops touch handling and opens the metadata dialog on click
            // instead.
            if (dButton.infraredCode != null && dButton.infraredCode.equals("SET_METADATA") && activity instanceof MainTabbedActivity) {
                view.setOnTouchListener(null);
                view.setOnClickListener(v -> onButtonClick(activity, dButton, device, v));
            }
            currentRow.addView(view);
            column += dButton.span;
            // If two buttons compare equal, the later view replaces the earlier one in this map.
            layoutResult.buttonViews.put(dButton, view);
        }
        // The last row is always added, so a device with no buttons gives one empty row.
        rows.add(currentRow);
        // In landscape the rows are split into two side-by-side columns
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && splitLandscapeLayout) {
            // The outer layout turns horizontal with two vertical halves.
            layout.setOrientation(LinearLayout.HORIZONTAL);
            // Both halves share these params with weight 1, so they get equal widths.
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            final LinearLayout leftColumn = new LinearLayout(activity);
            leftColumn.setLayoutParams(layoutParams);
            leftColumn.setOrientation(LinearLayout.VERTICAL);
            leftColumn.setWeightSum(1.0f);
            final LinearLayout rightColumn = new LinearLayout(activity);
            rightColumn.setLayoutParams(layoutParams);
            rightColumn.setOrientation(LinearLayout.VERTICAL);
            rightColumn.setWeightSum(2.0f);
            // The default split is half the rows rounded down, so 5 rows put 2 on the left and 3
            // on the right. A rowSplit other than -1 or 0 overrides it.
            int splitRow = rows.size() / 2;
            final int rowSplit = device.rowSplit;
            if (rowSplit != -1 && rowSplit != 0) {
                splitRow = rowSplit;
            }
            // A split past the end is clamped, which puts every row in the left half.
            int i = splitRow;
            if (splitRow > rows.size()) {
                i = rows.size();
            }
            int row = 0;
            while (row < i) {
                leftColumn.addView(rows.get(row));
                ++row;
            }
            while (i < rows.size()) {
                rightColumn.addView(rows.get(i));
                ++i;
            }
            layout.addView(leftColumn);
            layout.addView(rightColumn);
        }
        else {
            final Iterator<LinearLayout> iterator2 = rows.iterator();
            while (iterator2.hasNext()) {
                layout.addView(iterator2.next());
            }
        }
        layoutResult.layout = layout;
        return layoutResult;
    }

    /**
     * Opens the text input for the SET_METADATA key with the button label and the device's
     * metadata.
     */
    private static void onButtonClick(final Activity activity, final DButton dButton, final Device device, final View view) {
        new TextInputDialog(activity, "SET_METADATA", dButton.buttonLabel, "", device.metadata);
    }
}
