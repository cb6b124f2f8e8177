/*
 * Lists stored IR code sets as brand and code rows, each with three test buttons and an Add
 * button. loadCodes fills codesByBrand and the flat entries list from storage, and refreshList
 * then removes duplicates, filters by filterText and draws at most visibleCount rows into the
 * scroll layout. The filter button and the more button change filterText or visibleCount and call
 * refreshList again, so the rows are rebuilt from scratch each time. Add saves the chosen device
 * under the room passed in the intent and closes the screen.
 */
package net.lorronix.android.irplus;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.mivator.CodeFinderTask;

import app.common.ProtocolConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import app.remote.ResourceIds;
import app.remote.UiHelper;

import app.settings.SettingsManager;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;

import app.util.IrStrings;
import text.TextTruncator;

public class CodefinderActivity extends BaseActivity {

  /**
   * Sends the test codes; it is set in onCreate, so sendButton cannot work before onCreate has
   * run.
   */
  private IrTransmitter irSender;
  private String roomName;
  /**
   * Page size; it grows by 20 with each press of the more button and is never reset, so a new
   * filter keeps the larger count.
   */
  private int visibleCount = 20;
  private String filterText = "";

  /**
   * Maps each brand to its set of model codes; loadCodes fills it.
   */
  private Map codesByBrand = new HashMap();
  private Set<String> brands = new HashSet<>();
  /**
   * Flat brand and code strings that loadCodes writes and refreshList reads.
   */
  private List entries = new ArrayList();

  private void sendButton(Device device, DButton button, View view) {
    irSender.sendButtons(device, button.buttonLabel);
  }

  private void applyFilter(EditText editText, View view) {
    // Trimmed, so spaces around the typed text do not change the match.
    filterText = editText.getText().toString().trim();
    refreshList();
  }

  private void addDevice(Device device, View view) {
    // The device takes the room from the launching intent, which is null if no extra was passed.
    device.roomName = roomName;
    deviceRepository.addDevice(device);
    // The whole repository is written, then a reload is flagged before this screen closes.
    storageManager.writeDevices(deviceRepository.getDevices());
    SettingsManager.getInstance(this).setReloadPending(true);
    this.finish();
  }

  /**
   * Tries the labels in order, and the first label found inside any button label wins, so the
   * order of the labels sets the priority. With labels "VOL+" and "V+" on a device whose buttons
   * are "V+" then "VOL+", "VOL+" is chosen. Matching is by substring, so "1" also matches "10".
   */
  public AppCompatButton createButton(Device device, String... labels) {
    AppCompatButton btn = new AppCompatButton(this);
    // Weight 1 of the row's weight sum of 4, so the four buttons share the width equally.
    btn.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
    DButton testButton = null;
    for (String l : labels) {
      for (DButton b : device.buttons) {
        if (testButton == null && b.buttonLabel.contains(l)) {
          testButton = b;
          break;
        }
      }
      if (testButton != null) {
        break;
      }
    }
    // no label matched: fall back to the first button with a non-empty label
    if (testButton == null) {
      for (DButton b : device.buttons) {
        if (!b.buttonLabel.isEmpty()) {
          testButton = b;
          break;
        }
      }
    }
    // no button has a label: the test button stays blank and sends nothing
    if (testButton == null) {
      return btn;
    }
    final DButton finalBtn = testButton;
    btn.setOnClickListener(view -> sendButton(device, finalBtn, view));
    btn.setText(TextTruncator.truncate(testButton.buttonLabel, 4));
    UiHelper.setButtonTint(btn, testButton.backgroundColor);
    UiHelper.setTextWithIconFont(this, testButton.buttonLabel, btn);
    return btn;
  }

  private void showMore(View myView) {
    // Example: 20 becomes 40, and the refresh then shows up to 40 rows.
    visibleCount += 20;
    refreshList();
  }

  public void loadCodes() {
    // Replaces brands with the stored set; each brand's models are then read once.
    brands = storageManager.listBrands();
    for (String b : brands) {
      codesByBrand.put(b, storageManager.listModels(b));
    }
    // entries are stored as "<brand>~~~~~<code>"
    for (Iterator i = codesByBrand.entrySet().iterator(); i.hasNext();) {
      Map.Entry en = (Map.Entry) i.next();
      Set sortedSet = (Set) en.getValue();
      for (Iterator i2 = sortedSet.iterator(); i2.hasNext();) {
        String cde = (String) i2.next();
        entries.add(en.getKey() + "~~~~~" + cde);
      }
    }
    Collections.sort(entries, String.CASE_INSENSITIVE_ORDER);
  }

  public void refreshList() {
    LinearLayout mScrollLayout = (LinearLayout) findViewById(R.id.codefinder_scroll_layout);
    mScrollLayout.removeAllViews();
    // The TreeSet drops duplicate entries, for example when loadCodes has run twice. It also
    // re-sorts them in case-sensitive natural order, which replaces the case-insensitive sort from
    // loadCodes.
    Set treeSet = new TreeSet(entries);
    // Filtering comes before counting, so visibleCount limits only the matching rows.
    Set filtered = IrStrings.filter(treeSet, filterText, false, true);
    int counter = 0;
    for (Iterator i = filtered.iterator(); i.hasNext();) {
      String cde = (String) i.next();
      // Rows are built while counter is below visibleCount, so visibleCount 20 shows up to 20
      // rows. Later entries are still iterated but skipped.
      if (counter >= visibleCount) {
        continue;
      }
      LinearLayout row = new LinearLayout(this);
      row.setOrientation(LinearLayout.VERTICAL);
      TextView deviceName = new TextView(this);
      deviceName.setText(cde.replace("~~~~~", " - "));
      row.addView(deviceName);

      // parts[1] holds the code; a code that contained the separator would be cut there.
      String[] parts = cde.split("~~~~~");
      String brand = parts[0];
      String code = parts[1];

      // Some brand names, as listed, are loaded under a different brand name.
      if (brand.equals("ICAN")) {
        brand = "ADB";
      }
      if (brand.equals("EASYONE")) {
        brand = "SETONE";
      }

      // The device is loaded from storage for every shown row on every refresh.
      Device device = storageManager.loadDevice(brand, code);

      LinearLayout buttonRow = new LinearLayout(this);
      buttonRow.setWeightSum(4.0F);
      buttonRow.setOrientation(LinearLayout.HORIZONTAL);

      // Each call falls back to the first labelled button, so two of these buttons can send the
      // same code.
      AppCompatButton powerButton = createButton(device, "\uf011", "power", "pwr", "ON");
      AppCompatButton volUpButton = createButton(device, "VOL+", "V+", "P+", "CH+", "1", "\uf0d8");
      AppCompatButton volDownButton = createButton(device, "VOL-", "V-", "P-", "CH-", "2", "\uf0d7");

      AppCompatButton addButton = new AppCompatButton(this);
      UiHelper.setButtonIcon(addButton, ResourceIds.addIcon);
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
      // Only the left margin is set, which spaces Add apart from the test buttons.
      lp.setMargins(UiHelper.dpToPx(5), lp.topMargin, lp.rightMargin, lp.bottomMargin);
      addButton.setLayoutParams(lp);
      addButton.setText("Add");
      addButton.setOnClickListener(view -> addDevice(device, view));

      buttonRow.addView(powerButton);
      buttonRow.addView(volUpButton);
      buttonRow.addView(volDownButton);
      buttonRow.addView(addButton);
      row.addView(buttonRow);

      mScrollLayout.addView(row);
      counter += 1;
    }
    LinearLayout moreRow = new LinearLayout(this);
    moreRow.setOrientation(LinearLayout.VERTICAL);
    TextView countText = new TextView(this);
    // Shows the page size against the number of matching entries.
    countText.setText(visibleCount + "/" + filtered.size());
    moreRow.addView(countText);
    AppCompatButton mButton = new AppCompatButton(this);
    UiHelper.setButtonIcon(mButton, ResourceIds.moreIcon);
    mButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    mButton.setText(this.getResources().getString(R.string.hint_more));
    mButton.setOnClickListener(view -> showMore(view));
    moreRow.addView(mButton);
    // The more row is added only while some matches stay hidden.
    if (filtered.size() > visibleCount) {
      mScrollLayout.addView(moreRow);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setTitle("Code finder");
    setContentView(R.layout.codefinder_activity);
    irSender = new IrTransmitter(this);
    roomName = getIntent().getStringExtra(ProtocolConstants.EXTRA_ROOM_NAME);
    EditText filterBox = (EditText) findViewById(R.id.add_device_filter_box);
    ImageButton filterBtn = (ImageButton) findViewById(R.id.filter_btn);
    UiHelper.setIconByCodePoint(filterBtn, 1045959);
    // The filter applies only when the button is pressed, not while typing.
    filterBtn.setOnClickListener(view -> applyFilter(filterBox, view));
    UiHelper.setIconByCodePoint(findViewById(R.id.add_device_filter_img), 1045043);
    filterBox.setText(filterText);
    // Starts the background task with this activity; the list area stays empty until refreshList
    // runs.
    new CodeFinderTask(this).execute(this);
  }
}
