/*
 * Shows a twelve-column grid of glyphs from the materialdesignicons font and lets the user pick
 * one by tapping it; the tapped glyph blinks with an alpha animation and is remembered in
 * selectedView. On OK the chosen glyph's code point is shifted by a fixed offset and the resulting
 * character is written into the caller's EditText, both as its text and as its tag. Cancel, or OK
 * with nothing picked, leaves the EditText as it was.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import app.remote.UiHelper;
import app.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import net.lorronix.android.irplus.R;

class IconChooserDialog {

    /**
     * Every glyph view, kept so that a new tap can stop the animation on all of them.
     */
    private List<TextView> iconViews = new ArrayList<>();
    private TextView selectedView = null;


    IconChooserDialog(Context context, EditText editText) {

        final Animation animAlpha = AnimationUtils.loadAnimation(context, R.anim.animation_alpha);

        final View dialogView = LayoutInflater.from(context).inflate(R.layout.icon_chooser_dialog, null);

        final GridLayout grid = (GridLayout) dialogView.findViewById(R.id.icon_chooser_grid);
        grid.setColumnCount(12);

        View.OnClickListener iconClick = (v) -> onIconClicked(animAlpha, v);


        // 2046 glyphs, one per consecutive code point starting at 61441, each in its own TextView.
        for(int i = 0; i <= 2045; i++) {
            String iconCode = String.valueOf(Character.toChars(61441 + i));
            TextView iconView = new TextView(context);
            Typeface iconFont = ResourcesCompat.getFont(context, R.font.materialdesignicons);
            iconView.setTypeface(iconFont);

            iconView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            iconView.setTextColor(ThemeManager.getInstance().getTheme().textColor);
            iconView.setText(iconCode);
            iconView.setOnClickListener(iconClick);
            iconViews.add(iconView);
            grid.addView(iconView);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, ThemeManager.getInstance().getTheme().dialogTheme);
        builder.setTitle("Icon")
                .setCancelable(true)
                .setPositiveButton(dialogView.getResources().getString(R.string.button_label_ok),
                        (dialog, which) -> onOkClicked(context, editText, dialog, which))
                .setNegativeButton(dialogView.getResources().getString(R.string.button_label_cancel),
                        (dialog, which) -> onCancelClicked(dialog, which));

        AlertDialog dialog = builder.create();
        dialog.setView(dialogView);
        dialog.show();

    }

    /**
     * Clearing every view first means only the latest tap blinks and only it is used on OK.
     */
    private void onIconClicked(Animation animAlpha, View v) {
        for(TextView view : iconViews) {
            view.clearAnimation();
            selectedView = null;
        }
        TextView txt = (TextView) v;

        txt.startAnimation(animAlpha);
        selectedView = txt;
    }

    private void onOkClicked(Context context, EditText editText, DialogInterface dialog, int which) {
        if(selectedView != null) {

            // offset added to the code point of the chosen icon
            final int startOffset = 983040;

            // convert string to index
            int charCode = selectedView.getText().toString().codePointAt(0);

            // The shifted value is above 0xFFFF, so Character.toChars returns a surrogate pair;
            // the tag keeps that exact two-char string.
            String res = new String(Character.toChars(charCode + startOffset));
            UiHelper.setTextWithIconFont(context, res, editText);
            editText.setTag(res);
        }
        // Dismisses whether or not an icon was picked.
        dialog.dismiss();
    }

    private static void onCancelClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
