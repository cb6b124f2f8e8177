/*
 * Widget provider using the four-button layout; binding happens in BaseButtonWidget.
 */
package net.lorronix.android.irplus.widget;

import net.lorronix.android.irplus.R;

public class FourButtonWidget extends BaseButtonWidget {

   public FourButtonWidget() {
      super(R.layout.widget_four_button);
   }
}
