/*
 * Static Android UI helpers: view lookups, theme-coloured status bar and icons, icon-font text,
 * spinners, snackbars and toasts, drag start, voice recognition, link opening and drawn icon
 * bitmaps. Icon text follows one path: isFontAwesomeText and isMaterialDesignText classify the
 * code points, getTypefaceForText picks the matching font, and toMaterialIconString shifts high
 * code points down by 0xF0000 before display. Theme colours come from the ThemeManager singleton
 * on each call, so views styled earlier keep their old colours after a theme change. The class
 * holds no state of its own, so calls need no order.
 */
package app.remote;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

import androidx.appcompat.R;
import com.google.android.material.snackbar.Snackbar;

import app.drawable.IconDrawable;
import app.common.ProtocolConstants;
import app.settings.SettingsManager;
import text.TextTruncator;
import app.theme.ThemeManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Abstract and made only of static members, so it cannot be instantiated directly and acts as a
 * namespace.
 */
public abstract class UiHelper {

	public static View findActivityView(Activity activity, int id) {
		return activity.findViewById(id);
	}

	/**
	 * Runs only on Lollipop and later; there, drawing system bar backgrounds while translucent
	 * status is off is what lets setStatusBarColor take effect. Older versions are left as they
	 * are.
	 */
	public static void applyTransparentStatusBar(Activity activity) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window w = activity.getWindow();
			w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // The WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS flag should be turned off.
			w.setStatusBarColor(ThemeManager.getInstance().getTheme().statusBarColor);
		}
		
	}


	public static View findChildView(View parent, int id) {
		return parent.findViewById(id);
	}

	/**
	 * The 1 px stroke uses the fill colour, so the outline cannot be seen and the view shows a
	 * plain rounded fill; cornerRadius is in pixels, not dp.
	 */
	public static void setRoundedBackground(View v, int backgroundColor, int cornerRadius) {
		GradientDrawable shape =  new GradientDrawable();
		shape.setColor(backgroundColor);
		shape.setCornerRadius(cornerRadius);
		shape.setStroke(1, backgroundColor);
		v.setBackground(shape);
	}

	/**
	 * A TextView gets the text in the icon font, and an ImageButton gets an IconDrawable as its
	 * image. ImageButton is not a TextView, so at most one branch runs, and other view types are
	 * left unchanged. setTextSize reads the 24 as sp.
	 */
	public static void setIconText(View v, String iconText) {
		Typeface tfIcons = ResourcesCompat.getFont(v.getContext(), net.lorronix.android.irplus.R.font.materialdesignicons);
		int iconColor = ThemeManager.getInstance().getTheme().iconColor;
		int iconFontSize = 24;

		if(v instanceof TextView) {
			TextView tv = (TextView) v;
			tv.setText(iconText);
			tv.setTextColor(iconColor);
			tv.setTextSize(iconFontSize);
			tv.setTypeface(tfIcons);
		}

		if(v instanceof ImageButton) {
			IconDrawable icon = new IconDrawable(v.getContext(), iconText, tfIcons);
			icon.setSize(iconFontSize)
					.setColor(iconColor);

			ImageButton btn = (ImageButton) v;
			btn.setImageDrawable(icon);
		}

	}


	/**
	 * Adds 0.5 before the cast to round to the nearest pixel: at density 2.625, 10 dp gives 26.25
	 * + 0.5 = 26.75, cast to 26. It uses the system display metrics, not those of any activity.
	 */
	public static int dpToPx(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * densityDpi / 160 gives the scale: at 420 dpi that is 2.625, so 105 px returns 40.0 dp, with
	 * no rounding.
	 */
	public static float pxToDp(float px) {
		return px / ((float)Resources.getSystem().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT );
	}

	// items are shown with the icon font that matches their text
	public static void fillIconSpinnerFromCollection(Context context, Spinner spinnerItem, Collection items) {
		// The cast and toArray expect every element to be a String; another element type throws
		// ArrayStoreException. Both overrides reapply the icon font on every bind, because row
		// views are reused and may still carry another item's typeface.
		String[] spinnerItemArray = (String[]) items.toArray(new String[items.size()]);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_dropdown_item, spinnerItemArray) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				TextView dropDownView = (TextView) super.getDropDownView(position, convertView, parent);
				UiHelper.setTextWithIconFont(context, dropDownView.getText().toString(), dropDownView);
				return dropDownView;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView itemView = (TextView) super.getView(position, convertView, parent);
				UiHelper.setTextWithIconFont(context, itemView.getText().toString(), itemView);
				return itemView;
			}
		};

		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerItem.setAdapter(aa);
	}

	public static void fillSpinnerFromCollection(Context context, Spinner spinnerItem, Collection items) {
		String[] spinnerItemArray = (String[]) items.toArray(new String[items.size()]);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(context,
				R.layout.support_simple_spinner_dropdown_item, spinnerItemArray);

		aa.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		spinnerItem.setAdapter(aa);
	}

	public static void fillSpinnerFromList(Context context, Spinner spinnerItem, List items) {
		ArrayAdapter<String> aa = new ArrayAdapter<String>(context,
				R.layout.support_simple_spinner_dropdown_item, items);

		aa.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		spinnerItem.setAdapter(aa);
	}


	/**
	 * Before Lollipop a two-state list is used: pressed shows the tint at alpha 128, about half
	 * opacity, and enabled shows the full colour. Pressed comes first because ColorStateList uses
	 * the first row whose states all match. From Lollipop on, one colour covers every state.
	 */
	public static void setButtonTint(AppCompatButton button, int tintColor) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int[][] states = new int[][] {
                    new int[] {android.R.attr.state_pressed},
                    new int[] {android.R.attr.state_enabled},
            };
            int[] colors = new int[] {
                    androidx.core.graphics.ColorUtils.setAlphaComponent(tintColor, 128),
                    tintColor
            };
            ViewCompat.setBackgroundTintList(button, new ColorStateList(states, colors));
        }else {

            ColorStateList csl = ColorStateList.valueOf(tintColor);
            ViewCompat.setBackgroundTintList(button, csl);
        }


	}

	/**
	 * Works in screen coordinates: the drawing rect is moved by the view's position on screen, so
	 * x and y must be raw screen values, such as MotionEvent.getRawX and getRawY, not view-local
	 * ones. Fractions are cut toward zero.
	 */
	public static boolean isPointInView(View view, float x, float y) {
		Rect viewRect = new Rect();
		int[] xy = new int[2];
		view.getDrawingRect(viewRect);
		view.getLocationOnScreen(xy);
		viewRect.offset(xy[0], xy[1]);
		int ix = (int)x;
		int iy = (int)y;
		return viewRect.contains(ix, iy);
	}

	/**
	 * A drag starts only on ACTION_DOWN, and true consumes that event; other actions return false
	 * and go on to the view. The view itself is passed as local state, which drag listeners can
	 * read with DragEvent.getLocalState().
	 */
	private static boolean startDragOnTouch(View dragView, MotionEvent motionEvent) {

		if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				ClipData data = ClipData.newPlainText("", "");
				View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(dragView);
				dragView.startDrag(data, shadowBuilder, dragView, 0);
				return true;
		}
		return false;
	}

	/**
	 * Starts the same drag as the touch variant and returns true, so the long click counts as
	 * handled.
	 */
	private static boolean startDragOnLongPress(View dragView) {
			ClipData data = ClipData.newPlainText("", "");
			View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(dragView);
			dragView.startDrag(data, shadowBuilder, dragView, 0);
			return true;
	}

	/**
	 * False installs a touch listener that drags on the first touch-down, and true installs a
	 * long-click listener. Neither branch removes the listener the other one set.
	 */
	public static void setDragEnabled(View dragView, boolean enableDrag) {
		if(!enableDrag)
			dragView.setOnTouchListener((view, motionEvent) -> startDragOnTouch(view, motionEvent));
		else {
			dragView.setOnLongClickListener(view -> startDragOnLongPress(view));
		}
	}

	/**
	 * Each item's icon is picked by its id. The code points are in the shifted form that
	 * materialCodePointToString expects: 0xFF625 minus 0xF0000 is 0xF625. Every icon is drawn 24
	 * in size in the theme's menu icon colour.
	 */
	public static void applyMenuIcons(Context ownerCtx, Menu menu) {

		int menuIconColor = ThemeManager.getInstance().getTheme().menuIconColor;

		Typeface tfIcons = ResourcesCompat.getFont(ownerCtx, net.lorronix.android.irplus.R.font.materialdesignicons);


		for (int i=0; i < menu.size(); i++) {

			int codePointIcon = 0;
			MenuItem mi = menu.getItem(i);

			if (menu.getItem(i).getItemId() == net.lorronix.android.irplus.R.id.action_bar_help) codePointIcon =(0x000ff625);
			if (menu.getItem(i).getItemId() == net.lorronix.android.irplus.R.id.action_bar_ok) codePointIcon =(0x000ff5e1);
			if (menu.getItem(i).getItemId() == net.lorronix.android.irplus.R.id.action_bar_edit) codePointIcon = ResourceIds.ICON_EDIT;
			if (menu.getItem(i).getItemId() == net.lorronix.android.irplus.R.id.action_bar_dev) codePointIcon =(0x000ff22e);
			if (menu.getItem(i).getItemId() == net.lorronix.android.irplus.R.id.action_bar_add) codePointIcon =(0x000ff419);

			final String charToShow = materialCodePointToString(codePointIcon);
			IconDrawable dimg = new IconDrawable(ownerCtx, charToShow, tfIcons);
			dimg.setColor(menuIconColor);
			dimg.setSize(24);
			mi.setIcon(dimg);

		}
	}


	public static void setTextWithIconFont(Context context, String text, TextView textView) {
		setTextWithTypefaceStyle(context, text, textView, android.graphics.Typeface.NORMAL);
	}


	/**
	 * The typeface is chosen from the text before conversion. Material text is then shifted by
	 * toMaterialIconString, so the stored and the shown code points differ by 0xF0000. Any other
	 * text is set unchanged.
	 */
	public static void setTextWithTypefaceStyle(Context context, String text, TextView textView, int style) {

		Typeface typeface = getTypefaceForText(context, text);
		textView.setTypeface(typeface, style);

		// material design
		if(UiHelper.isMaterialDesignText(text)) {
			text = UiHelper.toMaterialIconString(text);
			textView.setText(text);
			return;
		}

		textView.setText(text);

	}

	/**
	 * Null, empty or unmarked text gets the default typeface of a new TextView in this context.
	 * FontAwesome is tested first, so text holding both kinds of code point gets the FontAwesome
	 * font.
	 */
	private static Typeface getTypefaceForText(Context context, String text) {
		if(text == null || text.isEmpty())
			return (new TextView(context)).getTypeface();

		if(UiHelper.isFontAwesomeText(text)) {
			Typeface font = ResourcesCompat.getFont(context, net.lorronix.android.irplus.R.font.fontawesome);
			return font;
		}

		if(UiHelper.isMaterialDesignText(text)) {
			Typeface font = ResourcesCompat.getFont(context, net.lorronix.android.irplus.R.font.materialdesignicons);
			return font;
		}

		return (new TextView(context)).getTypeface();

	}

	public static void showSnackbar(Activity act, String text) {
		showSnackbarWithDuration(act, text, Snackbar.LENGTH_SHORT);
	}

	/**
	 * Anchoring on android.R.id.content, the activity's content root, lets Snackbar find a
	 * suitable parent from there.
	 */
	public static void showSnackbarWithDuration(Activity act, String text, int duration) {
		Snackbar snackbar = Snackbar
				.make(act.findViewById(android.R.id.content), text, duration);

		snackbar.show();
	}


	public static void showViewSnackbar(View view, String text) {

		Snackbar snackbar = Snackbar.
				make(view, text, Snackbar.LENGTH_SHORT);

		snackbar.show();
	}

	/**
	 * The text is drawn in the FontAwesome font and centred. Finding the text view depends on the
	 * snackbar_text id resolving in the app's R class.
	 */
	public static void showIconSnackbar(Activity act, String iconText) {
		Snackbar snackbar = Snackbar
				.make(act.findViewById(android.R.id.content), iconText, Snackbar.LENGTH_SHORT);

		TextView snackTextView  = (TextView) snackbar.getView().findViewById(net.lorronix.android.irplus.R.id.snackbar_text);
		snackTextView.setTypeface(ResourcesCompat.getFont(act, net.lorronix.android.irplus.R.font.fontawesome));
		snackTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		snackbar.show();
	}

	/**
	 * Since Android 11 a text toast has no view (getView() is null): it is then shown as plain text,
	 * without the centring and the icon font. Any other exception is swallowed, and the toast is
	 * then not shown.
	 */
	public static void showIconToast(Context ctx, String iconText) {
		try {
			Toast toast = Toast.makeText(ctx,
					iconText, Toast.LENGTH_SHORT);

			if (toast.getView() != null) {
				TextView toastTextView = (TextView) toast.getView().findViewById(android.R.id.message);
				toastTextView.setGravity(Gravity.CENTER);
				toastTextView.setTypeface(ResourcesCompat.getFont(ctx, net.lorronix.android.irplus.R.font.fontawesome));
			}

			toast.show();
		}catch (Exception e) {
		}
	}

	public static void showToast(Context ctx, String text) {
		// Any exception while making or showing the toast is dropped, so callers get no sign that
		// it was not shown.
		try {
			Toast toast = Toast.makeText(ctx, text, Toast.LENGTH_SHORT);

			// Since Android 11 a text toast has no view to centre its text in.
			if (toast.getView() != null)
				((TextView) toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);

			toast.show();
		}catch (Exception e) {
		}
	}



	/**
	 * Only GONE and VISIBLE are swapped; an INVISIBLE view stays as it is.
	 */
	public static void toggleVisibility(View view) {
		if(view.getVisibility() == View.GONE) {
			view.setVisibility(View.VISIBLE);
		}else if(view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.GONE);
		}

	}

	/**
	 * Length counts UTF-16 chars, so one character outside the BMP counts as 2. "OK" gives 25,
	 * "Power" (5) and "Volume" (6) give 18, and "Channel" (7) gives 12.
	 */
	public static float textSizeFor(String text) {
		if(text == null || text.length() == 0)
			return 12f;
		else if(text.length() == 1 || text.length() == 2)
			return 25f;
		else if(text.length() > 2 && text.length() < 7)
			return 18f;
		else
			return 12f;
	}

	/**
	 * If the language setting is unset, null goes in as EXTRA_LANGUAGE. The result comes back
	 * through the activity's onActivityResult with VOICE_RECOGNITION_REQUEST. Any exception, such
	 * as ActivityNotFoundException when no recognizer is installed, is dropped silently.
	 */
	public static void startVoiceRecognition(Activity a) {
		try {
			String voiceLang = (String) SettingsManager.getInstance(a).get("LANGUAGE_SETTING", null);

			Intent intent =  new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, voiceLang);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, a.getResources().getString(net.lorronix.android.irplus.R.string.voice_speak_command));


			a.startActivityForResult(intent, ProtocolConstants.VOICE_RECOGNITION_REQUEST);

		} catch (Exception e) {
		}


	}

	/**
	 * Surrogate halves are skipped, so only BMP characters are tested, and codePointAt returns the
	 * char itself. The text matches on the first char in 61440..62130 (0xF000..0xF2B2).
	 */
	static boolean isFontAwesomeText(String text) {

		if(text == null || text.isEmpty())
			return false;

		char[] chars = text.toCharArray();
		for(int i=0; i < chars.length; i++) {

			char ci = chars[i];
			if(Character.isHighSurrogate(ci) || Character.isLowSurrogate(ci))
				continue;

			int codepoint = Character.codePointAt(chars, i);

			if(codepoint >= 61440 && codepoint <= 62130) // assume fontawesome
				return true;
		}

		return false;
	}

	/**
	 * Only supplementary characters are tested: each high surrogate is joined with the next char,
	 * and the text matches if any code point lies in 0xFF001..0xFF7FE. BMP characters never match
	 * here.
	 */
	public static boolean isMaterialDesignText(String text) {
		if(text == null || text.isEmpty())
			return false;

		char[] chars = text.toCharArray();

		for(int i=0; i < chars.length; i++) {

			char ci = chars[i];

			if (Character.isHighSurrogate(ci)) { // it must be a high surrogate and followed by the trail. For a character outside BMP the length is always two.
				int codepoint = Character.toCodePoint(ci, chars[i + 1]);
				if(codepoint >= 0x000ff001 && codepoint <= 0x000ff7fe) { // material design
					return true;
				}

			}
		}

		return false;
	}


	/**
	 * Subtracts 0xF0000: 0xFF625 becomes 0xF625, one UTF-16 unit. Input below 0xF0000 gives a
	 * negative value, and Character.toChars rejects it with IllegalArgumentException.
	 */
	public static String materialCodePointToString(int codepoint) {
		int defaultMDIntChar = 0x000f0000;
		codepoint = codepoint - defaultMDIntChar;
		return new String(Character.toChars(codepoint));
	}

	/**
	 * The opposite shift adds 0xF0000: 0xF625 becomes 0xFF625, a supplementary code point held as
	 * a surrogate pair.
	 */
	public static String fontAwesomeCodePointToString(int codepoint) {
		int defaultFAIntChar = 0x000f0000;
		codepoint = codepoint + defaultFAIntChar;
		return new String(Character.toChars(codepoint));
	}


	/**
	 * Steps by code point. Code points from 0xFF000 (1044480) up are shifted down into the BMP,
	 * and all others are copied. "A" followed by U+FF625 becomes "A" followed by U+F625, three
	 * chars down to two.
	 */
	public static String toMaterialIconString(final String text) {
		StringBuilder sb = new StringBuilder();
		for (int cp, i = 0, len = text.length(); i < len; i += Character.charCount(cp)) {
			cp = text.codePointAt(i);
			if (cp >= 1044480) { // starting at 0x000ff000
				String xcp = materialCodePointToString(cp);
				sb.append(xcp);
			}else {
				sb.append(Character.toChars(cp));
			}
		}
		return sb.toString();
	}

	/**
	 * Code points 61441..63486 (0xF001..0xF7FE) are shifted up to 0xFF001..0xFF7FE, the range that
	 * isMaterialDesignText accepts; the rest are copied unchanged.
	 */
	public static String toFontAwesomeString(final String text) {
		StringBuilder sb = new StringBuilder();
		for (int cp, i = 0, len = text.length(); i < len; i += Character.charCount(cp)) {
			cp = text.codePointAt(i);
			if (cp >= 61441 && cp <= 63486) { // Fontawesome between 61441 and 63486
				String xcp = fontAwesomeCodePointToString(cp);
				sb.append(xcp);
			}else {
				sb.append(Character.toChars(cp));
			}
		}
		return sb.toString();
	}

	public static void setOnClickOpenUrl(View view, String link) {
		view.setOnClickListener(v -> openLinkFromView(view, link, v));
	}

	/**
	 * If show() meets an invalid window token, BadTokenException is caught and the dialog is still
	 * styled and returned. Back presses and outside touches cannot cancel it, so the caller must
	 * dismiss it.
	 */
	public static ProgressDialog createProgressDialog(Context ctx) {
		ProgressDialog progressDialog = new ProgressDialog(ctx);
		try {
			progressDialog.show();
		}catch (WindowManager.BadTokenException e) {

		}
		progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		progressDialog.setCancelable(false);
		progressDialog.setContentView(net.lorronix.android.irplus.R.layout.progress_dlg_notext);
		return progressDialog;
	}

	private static void openLinkFromView(View view, String link, View v) {
		Context ctx = view.getContext();
		openUrl(ctx, link);
	}

	/**
	 * If the view intent cannot start, for instance because no app handles the URI, an error toast
	 * is shown instead of an exception.
	 */
	public static void openUrl(Context ctx, String link) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(link));
			ctx.startActivity(i);
		}catch (Exception e) {
			// any exception
			UiHelper.showToast(ctx, ctx.getResources().getString(net.lorronix.android.irplus.R.string.error_no_browser));
		}
	}


	/**
	 * ARGB_4444 stores 16 bits per pixel. The background takes only the RGB of iconColor, with
	 * iconAlpha (0 to 255) as its alpha. Text size is a third of the height in pixels. roundRect
	 * draws a centred circle of radius height/2, not a rounded rectangle; otherwise the rectangle
	 * is inset 5 px on each side.
	 */
	public static Bitmap createIconBitmap(Context ctx,  int  width, int  height, String code, int iconAlpha, boolean roundRect, int iconColor, int textColour) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		Typeface tf = getTypefaceForText(ctx, code);
		paint.setTypeface(tf);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(height/3);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.argb(iconAlpha, Color.red(iconColor), Color.green(iconColor), Color.blue(iconColor)));

		if(roundRect) {
			canvas.drawCircle(width/2, height/2, height/2, paint);
		}else {
			canvas.drawRect(5, 5, width-5, height-5, paint);
		}

		paint.setColor(textColour);


		int xPos = (canvas.getWidth() / 2);

		// Ascent is negative and descent positive, so subtracting their mean centres the glyph box
		// vertically. With height 210, ascent -60 and descent 15: 105 - (-45 / 2) = 127.5, cast to
		// 127.
		int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) ;

		// With roundRect the code is first cut to 5 by TextTruncator. Material code points are
		// then shifted into the BMP to match the typeface chosen from the unshifted code.
		canvas.drawText( toMaterialIconString(roundRect?TextTruncator.truncate(code, 5):code), xPos, yPos, paint);

		return bitmap;
	}


	/**
	 * At density 2.625 the bitmap is 315 x 210 px, so the text is 70 px.
	 */
	public static Bitmap createDefaultIconBitmap(Context ctx, String code, int iconAlpha, boolean roundRect, int iconColor, int textColour) {
		return createIconBitmap(ctx, UiHelper.dpToPx(120), UiHelper.dpToPx(80), code, iconAlpha, roundRect, iconColor, textColour);
	}


	/**
	 * Only PNG and JPEG data-URI prefixes are stripped. The height becomes defaultHeightDp in
	 * pixels and the width keeps the aspect ratio: a 300 x 150 source at 40 dp and density 2 gives
	 * height 80, ratio 2.0 and width 160. The image goes above the text. Data that does not decode
	 * makes decodeByteArray return null, and getWidth then throws NullPointerException.
	 */
	public static void setButtonImageFromBase64(Activity act, Button buttonItem, String base64String, int defaultHeightDp) {

		if(base64String.startsWith("data:image/png;base64,"))
			base64String = base64String.replace("data:image/png;base64,", "");

		if(base64String.startsWith("data:image/jpeg;base64,"))
			base64String = base64String.replace("data:image/jpeg;base64,", "");

		byte[] decodedString = Base64.decode(base64String, Base64.DEFAULT);
		Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

		int originalWidth = decodedByte.getWidth();
		int originalHeight = decodedByte.getHeight();
		float ratio = (float) originalWidth / originalHeight;
		int newHeight = UiHelper.dpToPx(defaultHeightDp);
		int newWidth = (int) (newHeight * ratio);

		Resources resource = act.getResources();
		Bitmap bitmapResized = Bitmap.createScaledBitmap(decodedByte, newWidth, newHeight, true);
		BitmapDrawable drawable = new BitmapDrawable(resource, bitmapResized);
		buttonItem.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
	}

	public static ArrayList flattenViews(View v) {
		// A view that is not a ViewGroup returns a one-element list holding itself.
		if(!(v instanceof ViewGroup)) {
			ArrayList<View> viewArrayList = new ArrayList<View>();
			viewArrayList.add(v);
			return viewArrayList;
		}

		ArrayList<View> result = new ArrayList<View>();
		ViewGroup vg = (ViewGroup) v;
		for (int i=0; i < vg.getChildCount(); i++) {

			View child = vg.getChildAt(i);

			ArrayList<View> viewArrayList = new ArrayList<View>();
			viewArrayList.add(v);
			viewArrayList.addAll(flattenViews(child));

			result.addAll(viewArrayList);
		}
		return result;
	}


	/**
	 * code is in the shifted form that materialCodePointToString takes.
	 */
	public static void setIconByCodePoint(View v, int code) {
		UiHelper.setIconText(v, materialCodePointToString(code));
	}


	/**
	 * Only Buttons change: the icon goes on the left with 5 dp padding, and the other three
	 * compound drawables are cleared. Other views are ignored.
	 */
	public static void setButtonIcon(View view, int code) {
		int iconColor = ThemeManager.getInstance().getTheme().iconColor;
		if(view instanceof Button) {

			Button buttonItem = (Button) view;
			IconDrawable icon = new IconDrawable(view.getContext(), UiHelper.materialCodePointToString(code),
					ResourcesCompat.getFont(view.getContext(), net.lorronix.android.irplus.R.font.materialdesignicons));
			icon.setSize(24);
			icon.setColor(iconColor);

			buttonItem.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
			buttonItem.setCompoundDrawablePadding(UiHelper.dpToPx(5));

		}
	}

	/**
	 * Each finder casts the result, so an id on a view of another type throws ClassCastException,
	 * and an id that is not found gives null.
	 */
	public static CheckBox findCheckBox(Activity activity, int id) {
		return (CheckBox) activity.findViewById(id);
	}

	public static EditText findEditText(Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}


	public static SeekBar findSeekBar(Activity activity, int id) {
		return (SeekBar) activity.findViewById(id);
	}
}
