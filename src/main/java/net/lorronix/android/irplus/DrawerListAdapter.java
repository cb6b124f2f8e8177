/*
 * Array adapter that draws each DrawerItem as a horizontal row: an icon glyph in the Material
 * Design icon font beside its title. Every getView call builds a fresh row from the items list
 * passed to the constructor. Colors come from the theme unless setColors overrides them. Device
 * titles are italic and room titles bold, which keeps the two kinds distinct.
 */
package net.lorronix.android.irplus;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.List;

import app.remote.UiHelper;
import app.theme.ThemeManager;

public class DrawerListAdapter extends ArrayAdapter<DrawerItem> {
   private Context context;
   private List items;
   /**
    * 0 puts the icon before the name, aligned to start; 1 puts it after, aligned to end; any other
    * value adds neither view. It is fixed at 0 because this class has no setter for it.
    */
   private int iconPosition;
   private int iconColor;
   private int textColor;
   private boolean allCaps;

   /**
    * Replaces the theme's general icon and text colors for every row drawn after this call.
    */
   void setColors(int icon, int text) {
      this.iconColor = icon;
      this.textColor = text;
   }

   DrawerListAdapter(Context context, int textViewResourceId, List objects) {
      super(context, textViewResourceId, objects);
      this.context = context;
      this.items = objects;
      this.iconPosition = 0;
      this.iconColor = ThemeManager.getInstance().getTheme().iconColor;
      this.textColor = ThemeManager.getInstance().getTheme().textColor;
      this.allCaps = false;
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      // convertView is not reused, so every call builds a new LinearLayout and two TextViews.
      LinearLayout llItem = new LinearLayout(this.context);
      llItem.setOrientation(LinearLayout.HORIZONTAL);
      TextView tvIcon = new TextView(this.context);
      tvIcon.setText(((DrawerItem)this.items.get(position)).icon);
      tvIcon.setTextColor(this.iconColor);
      Typeface typeface = ResourcesCompat.getFont(this.context, R.font.materialdesignicons);
      tvIcon.setTypeface(typeface);
      tvIcon.setWidth(UiHelper.dpToPx(30));
      tvIcon.setGravity(Gravity.CENTER);
      tvIcon.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
      TextView tvName = new TextView(this.context);
      tvName.setSingleLine(true);
      tvName.setHorizontalFadingEdgeEnabled(true);
      // Doubling the default fading-edge length widens the fade where a long title is cut off.
      tvName.setFadingEdgeLength(tvName.getHorizontalFadingEdgeLength() * 2);
      tvName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
      int styleToSet = Typeface.NORMAL;
      // Starting from NORMAL (0), OR-ing in ITALIC for devices or BOLD for rooms gives exactly one
      // style; for example, a ROOM ends up BOLD.
      styleToSet = ((DrawerItem)this.items.get(position)).type == ItemType.DEVICE?styleToSet | Typeface.ITALIC:styleToSet;
      styleToSet = ((DrawerItem)this.items.get(position)).type == ItemType.ROOM?styleToSet | Typeface.BOLD:styleToSet;
      UiHelper.setTextWithTypefaceStyle(this.context, ((DrawerItem)this.items.get(position)).title, tvName, styleToSet);
      tvName.setTextColor(this.textColor);
      tvName.setAllCaps(this.allCaps);
      tvName.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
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
      // Blocking descendant focus keeps the TextViews from taking focus, so taps reach the
      // ListView's item click listener.
      llItem.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
      return llItem;
   }
}
