/*
 * Widget provider using the six-button layout; binding happens in BaseButtonWidget.
 */
package net.lorronix.android.irplus.widget;

import net.lorronix.android.irplus.R;

public class SixButtonWidget extends BaseButtonWidget {

   public SixButtonWidget() {
      super(R.layout.widget_six_button);
   }
}
