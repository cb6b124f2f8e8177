/*
 * Widget provider using the nine-button layout; binding happens in BaseButtonWidget.
 */
package net.lorronix.android.irplus.widget;

import net.lorronix.android.irplus.R;

public class NineButtonWidget extends BaseButtonWidget {

   public NineButtonWidget() {
      super(R.layout.widget_nine_button);
   }
}
