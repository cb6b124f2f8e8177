/*
 * Edits one button of a device in a dialog. The constructor fills the fields from the button,
 * draws a timing preview of its converted code and shows the dialog. Saving happens through OK or
 * through Enter in the label, code or label size field. It writes the field values back into the
 * same DButton object, puts back the button list copied at construction, flags a reload and
 * notifies an EditLayoutActivity host. The test button sends the typed code from a copy of the
 * device. The color picker result is read only if the picker was opened.
 */
package app.dialog;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import app.codec.IrCodeConverter;

import app.remote.ResourceIds;
import app.remote.StoredEntry;
import app.remote.UiHelper;

import app.settings.SettingsManager;

import app.theme.ThemeManager;

import app.util.ArrayUtils;
import app.util.ValueUtils;

import app.widget.IrPreviewView;

import java.util.ArrayList;
import java.util.List;

import net.lorronix.android.irplus.BaseActivity;
import net.lorronix.android.irplus.EditLayoutActivity;
import net.lorronix.android.irplus.IrTransmitter;
import net.lorronix.android.irplus.R;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;

public class EditButtonDialog {
	private DButton button;
	private BaseActivity activity;
	private Device device;
	/**
	 * Shallow copy of device.buttons taken when the dialog opens; saveButton assigns it back to
	 * the device.
	 */
	private List originalButtons;
	private View dialogView;
	AlertDialog dialog;
	/**
	 * Null until the color button is pressed; saveButton copies colors only when it is set.
	 */
	private ColorPickerDialog colorPicker;
	/**
	 * Used only by testCode to send the code from the field.
	 */
	private IrTransmitter irSender;

	public EditButtonDialog(final BaseActivity activity, Device device, DButton button) {
		this.activity = activity;
		irSender = new IrTransmitter(activity);

		dialogView = LayoutInflater.from(activity).inflate(R.layout.edit_button_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeManager.getInstance().getTheme().
				dialogStyle);

		builder.setCancelable(false);
		builder.setTitle(dialogView.getResources().getString(R.string.edit_button_label));
		builder.setPositiveButton(dialogView.getResources().getString(R.string.button_label_ok), (dialogInterface, i) ->
				onPositive(dialogInterface, i));
		builder.setNegativeButton(dialogView.getResources().getString(R.string.button_label_cancel), (dialogInterface, i) ->
						onCancel(dialogInterface, i));

		dialog = builder.create();
		dialog.setView(dialogView);

		installKeyListeners(dialogView);

		this.device = device;
		this.button = button;

		// Taken before any edit, so saveButton restores the list as it was when the dialog opened.
		originalButtons = new ArrayList<>(device.buttons);

		EditText labelText = (EditText) dialogView.findViewById(R.id.edit_button_label);
		EditText irCodeText = (EditText) dialogView.findViewById(R.id.edit_button_ircode);
		irCodeText.setTypeface(this.activity.activityHelper.getTypeface(R.font.fontawesome));

		EditText formatText = (EditText) dialogView.findViewById(R.id.edit_button_format);
		TextView macroHelp = (TextView) dialogView.findViewById(R.id.edit_button_macrohelp);
		TextView labelSizeIcon = (TextView) dialogView.findViewById(R.id.edit_button_labelsize_icon);
		UiHelper.setIconByCodePoint(labelSizeIcon, ResourceIds.ICON_LABEL_SIZE);
		TextView spanIcon = (TextView) dialogView.findViewById(R.id.edit_button_span_icon);
		UiHelper.setIconByCodePoint(spanIcon, ResourceIds.ICON_SPAN);
		EditText labelSizeText = (EditText) dialogView.findViewById(R.id.edit_button_labelsize);
		EditText spanText = (EditText) dialogView.findViewById(R.id.edit_button_span);
		ImageButton testCodeButton = (ImageButton) dialogView.findViewById(R.id.test_code_btn);
		testCodeButton.setOnClickListener(view -> EditButtonDialog.this.testCode(irCodeText, activity, view));
		UiHelper.setIconByCodePoint(testCodeButton, ResourceIds.ICON_TEST_CODE);
		ImageButton voiceSetupButton = (ImageButton) dialogView.findViewById(R.id.voice_setup_btn);
		UiHelper.setIconByCodePoint(voiceSetupButton, ResourceIds.ICON_VOICE_SETUP);
		voiceSetupButton.setOnClickListener(view -> openVoiceSetup(activity, view));

		ImageButton colorsButton = (ImageButton) dialogView.findViewById(R.id.edit_button_colors_ico);
		colorsButton.setOnClickListener(view -> openColorPicker(activity, button, view));
		CheckBox macroCheckbox = (CheckBox) dialogView.findViewById(R.id.edit_button_macro_checkbox);

		// The format field is display only and shows either the macro label or the device format.
		formatText.setEnabled(false);

		int visibility;
		// Macro buttons show the macro help text and the macro label in place of the device
		// format.
		if (button.isMacro) {
			formatText.setText(activity.getResources().getString(R.string.edit_button_macro));
			macroCheckbox.setChecked(true);
			visibility = View.VISIBLE;
		}
		else {
			formatText.setText(device.format.toString());
			macroCheckbox.setChecked(false);
			visibility = View.GONE;
		}
		macroHelp.setVisibility(visibility);
		irCodeText.setText(button.infraredCode);
		// Toggling clears the code field in both directions; the macro flag itself is stored on
		// the button only when saving.
		macroCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
			onMacroToggled(formatText, activity, irCodeText, macroHelp, device, buttonView, isChecked);
		});
		UiHelper.setTextWithIconFont(activity, button.buttonLabel, labelText);
		Button iconChooserBtn = dialogView.findViewById(R.id.edit_button_iconchooser);
		UiHelper.setButtonIcon(iconChooserBtn, ResourceIds.ICON_CHOOSE_ICON);
		iconChooserBtn.setOnClickListener(view -> openIconChooser(activity, labelText, view));

		// Numbers are shown as text, e.g. a label size of 12 appears as "12.0", and saveButton
		// parses them back.
		labelSizeText.setText(Float.toString(button.labelSize));
		spanText.setText(Integer.toString(button.span));

		// A pause of 0 keeps this single entry from being skipped by showIrPreview, which draws
		// only zero-pause entries.
		StoredEntry e = new StoredEntry(this.device.frequency, IrCodeConverter.convert(this.button, this.device), 0);
		List<StoredEntry> entryList = new ArrayList<>();
		entryList.add(e);
		showIrPreview(entryList);
		dialog.show();
	}

	/**
	 * Wires Enter to save on the label, IR code and label size fields; the span field has no key
	 * listener, so Enter there does not save.
	 */
	private void installKeyListeners(View dialogView) {
		List<EditText> controls = new ArrayList<>();

		controls.add((EditText) dialogView.findViewById(R.id.edit_button_label));
		controls.add((EditText) dialogView.findViewById(R.id.edit_button_ircode));
		controls.add((EditText) dialogView.findViewById(R.id.edit_button_labelsize));

		View.OnKeyListener keyListener = (view, keyCode, keyEvent) -> onKey(dialogView, view, keyCode, keyEvent);

		for (EditText e : controls) {
			e.setOnKeyListener(keyListener);
		}
	}

	/**
	 * Builds the timing array for IrPreviewView from the zero-pause entries and replaces whatever
	 * preview was in the layout. Any exception is only printed, so a code that cannot be parsed
	 * produces no new preview.
	 */
	private void showIrPreview(List<StoredEntry> codes) {
		try {
			// The first element is always 38000, whatever the device frequency. The timings of
			// each entry with pause 0 are appended after it.
			int[] preview = {38000};
			int[] timings = new int[0];

			for (StoredEntry e : codes) {
				if (e.pause > 0) {
					continue;
				}
				int[] time = IrCodeConverter.parseTimings(e.code);
				time = ArrayUtils.offset(time, 1);
				timings = ArrayUtils.concat(timings, time);
			}
			preview = ArrayUtils.concat(preview, timings);
			LinearLayout graphView = (LinearLayout) dialogView.findViewById(R.id.visual_ir_code_in_edit);
			graphView.removeAllViews();
			View c = new IrPreviewView(activity.getApplicationContext(), preview);
			// Full width of the container, fixed height of 25 dp.
			c.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dpToPx(25)));
			graphView.addView(c);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Writes the dialog fields into the edited DButton, restores the button list, notifies the
	 * host and dismisses the dialog. It is reached from both OK and the Enter key.
	 */
	private void saveButton(View dialogView) {
		EditText labelText = (EditText) dialogView.findViewById(R.id.edit_button_label);
		EditText irCodeText = (EditText) dialogView.findViewById(R.id.edit_button_ircode);
		EditText spanText = (EditText) dialogView.findViewById(R.id.edit_button_span);

		Typeface t = labelText.getTypeface();
		// When the label field uses the materialdesignicons font, the text is converted with
		// toFontAwesomeString before it is stored; any other typeface stores the text as typed.
		boolean isIconFont = t != null && t.equals(ResourcesCompat.getFont(activity, R.font.materialdesignicons));

		if (isIconFont) {
			button.buttonLabel = UiHelper.toFontAwesomeString(labelText.getText().toString());
		}
		else {
			button.buttonLabel = labelText.getText().toString();
		}

		if (!isValid()) {
			return;
		}

		button.infraredCode = irCodeText.getText().toString();

		EditText labelSizeText = (EditText) dialogView.findViewById(R.id.edit_button_labelsize);

		CheckBox macroCheckbox = (CheckBox) dialogView.findViewById(R.id.edit_button_macro_checkbox);
		// Colors change only if the picker was opened during this dialog; otherwise the button
		// keeps its colors.
		if (colorPicker != null) {
			button.backgroundColor = colorPicker.fillColor;
			button.labelColor = colorPicker.textColor;
		}
		// Unparsable input falls back to the current value, e.g. a span of "abc" leaves span at
		// its previous number.
		button.labelSize = ValueUtils.parseFloat(labelSizeText.getText().toString(), button.labelSize);
		button.isMacro = macroCheckbox.isChecked();
		button.span = ValueUtils.parseInt(spanText.getText().toString(), button.span);

		// The list copied at construction replaces device.buttons. The edits above were made on
		// the button object itself, not on the list.
		device.buttons = originalButtons;

		SettingsManager.getInstance(activity).setReloadPending(true);

		// Only an EditLayoutActivity host is told right away; other hosts rely on the pending
		// reload flag set above.
		if (activity instanceof EditLayoutActivity) {
			((EditLayoutActivity) activity).onButtonsChanged();
		}

		dialog.dismiss();
	}

	private boolean isValid() {
		return true;
	}

	/**
	 * Acts only on key-down of Enter, so the key-up of the same press does not save a second time.
	 * The event is consumed in that case, and every other key passes through.
	 */
	private boolean onKey(View dialogView, View view, int keyCode, KeyEvent keyEvent) {
		if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
			saveButton(dialogView);

			return true;
		}

		return false;
	}

	private void onPositive(DialogInterface dialogInterface, int i) {
		saveButton(dialogView);
		dialogInterface.dismiss();
	}

	private static void onCancel(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}

	private void testCode(EditText irCodeText, BaseActivity activity, View view) {
		// Send from a copy so the edited code is not stored before saving
		Device devCopy = (Device) ValueUtils.copy(this.device);
		// The copy's button is looked up by the stored label, not by the label typed in the field
		// but not yet saved.
		DButton btn = devCopy.getButtonByLabel(button.buttonLabel);
		btn.infraredCode = irCodeText.getText().toString();
		// Sends by that same stored label from the copy, so the code from the field is what gets
		// transmitted.
		irSender.sendButtons(devCopy, button.buttonLabel);
		UiHelper.showToast(activity, "TEST");
	}

	private static void openVoiceSetup(BaseActivity activity, View view) {
		UiHelper.startVoiceRecognition(activity);
	}

	private void openColorPicker(BaseActivity activity, DButton button, View view) {
		// A new picker starts from the button's stored colors, not from an earlier picker's
		// choice, because those colors change only on save.
		this.colorPicker = new ColorPickerDialog(activity, button.backgroundColor, button.labelColor);
	}

	/**
	 * On uncheck, a device with no format gets IRP_NOTATION written into the device object itself,
	 * so the change stays on the device even if the edit is cancelled.
	 */
	private static void onMacroToggled(EditText formatText, BaseActivity activity, EditText irCodeText, TextView macroHelp, Device device, CompoundButton buttonView,
			boolean isChecked) {
		int visibility;
		if (isChecked) {
			formatText.setText(activity.getResources().getString(R.string.edit_button_macro));
			irCodeText.setText("");
			visibility = View.VISIBLE;
		}
		else {
			if (device.format == null) {
				device.format = IRCodeFormat.IRP_NOTATION;
			}
			formatText.setText(device.format.toString());
			irCodeText.setText("");
			visibility = View.GONE;
		}

		macroHelp.setVisibility(visibility);
	}

	private static void openIconChooser(BaseActivity activity, EditText labelText, View view) {
		// The chooser is given the label field, the same field saveButton reads from.
		new IconChooserDialog(activity, labelText);
	}

	/**
	 * Returns the same DButton instance that the dialog edits in place.
	 */
	public DButton getButton() {
		return button;
	}
}
