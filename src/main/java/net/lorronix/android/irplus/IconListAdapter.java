/*
 * Array adapter for a map from label to icon code point, drawing each entry as an icon glyph in
 * the Material Design icon font next to its label. The superclass receives the keys as its item
 * array. getView recovers the label and icon at a position by converting the map's keys and values
 * to arrays, relying on both following the same map order. Callers choose all-caps text and which
 * side the icon is on; colors come from the theme unless setColors replaces them.
 */
package net.lorronix.android.irplus;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.Map;

import app.remote.UiHelper;
import app.theme.ThemeManager;

public class IconListAdapter extends ArrayAdapter<String> {
   private final Context context;
   private final Map items;
   private int iconColor;
   private int textColor;
   private int iconPosition;
   private boolean allCaps;

   public void setColors(int icon, int text) {
      this.iconColor = icon;
      this.textColor = text;
   }

   public IconListAdapter(Context context, int textViewResourceId, Map objects, boolean allCaps, int iconPosition) {
      // The keys given to the superclass determine the count and the getItem values; the map
      // itself is kept for the icons.
      super(context, textViewResourceId, (String[])objects.keySet().toArray(new String[objects.keySet().size()]));
      this.context = context;
      this.items = objects;
      this.allCaps = allCaps;
      this.iconPosition = iconPosition;
      this.iconColor = ThemeManager.getInstance().getTheme().iconColor;
      this.textColor = ThemeManager.getInstance().getTheme().textColor;
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      // Both arrays are rebuilt on every call; a map's keySet and values iterate in the same
      // order, so one index pairs each label with its own icon.
      String[] strings = (String[])this.items.keySet().toArray(new String[this.items.keySet().size()]);
      // Values must be Integer code points, or this toArray call throws ArrayStoreException.
      Integer[] icons = (Integer[])this.items.values().toArray(new Integer[this.items.values().size()]);
      LinearLayout llItem = new LinearLayout(this.context);
      llItem.setOrientation(LinearLayout.HORIZONTAL);
      TextView tvIcon = new TextView(this.context);
      tvIcon.setText(UiHelper.materialCodePointToString(icons[position]));
      tvIcon.setTextColor(this.iconColor);
      Typeface typeface = ResourcesCompat.getFont(this.context, R.font.materialdesignicons);
      tvIcon.setTypeface(typeface);
      tvIcon.setWidth(UiHelper.dpToPx(30));
      tvIcon.setGravity(Gravity.CENTER);
      tvIcon.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
      TextView tvName = new TextView(this.context);
      tvName.setText(strings[position]);
      tvName.setTextColor(this.textColor);
      tvName.setAllCaps(this.allCaps);
      tvName.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
      // 0 places the icon then the label, aligned to start; 1 places the label then the icon,
      // aligned to end; any other value leaves the row empty.
      if(this.iconPosition == 0) {
         llItem.addView(tvIcon);
         llItem.addView(tvName);
         llItem.setGravity(Gravity.START);
      }

      if(this.iconPosition == 1) {
         llItem.addView(tvName);
         llItem.addView(tvIcon);
         llItem.setGravity(Gravity.END);
      }

      llItem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
      llItem.setPadding(UiHelper.dpToPx(5), UiHelper.dpToPx(15), UiHelper.dpToPx(5), UiHelper.dpToPx(15));
      llItem.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
      return llItem;
   }
}
