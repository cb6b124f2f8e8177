package net.lorronix.android.irplus;

import android.os.Bundle;
import android.widget.ListView;

import java.util.LinkedHashMap;
import java.util.Map;

import app.dialog.DisclaimerDialog;
import app.dialog.LicenceDialog;
import app.remote.ResourceIds;

/**
 * Lists the disclaimer (which may be refused here) and the licence entry.
 */
public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.infotext_header));
        ListView list = new ListView(this);
        Map items = new LinkedHashMap<>();
        items.put(getResources().getString(R.string.about_entry_disclaimer), ResourceIds.ICON_INFO);
        items.put(getResources().getString(R.string.about_entry_removeads), ResourceIds.ICON_INFO);
        list.setAdapter(new IconListAdapter(this, R.layout.drawer_list_item, items, false, 0));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (position == 0) {
                new DisclaimerDialog(this, false);
            } else {
                new LicenceDialog(this);
            }
        });
        setContentView(list);
    }
}
