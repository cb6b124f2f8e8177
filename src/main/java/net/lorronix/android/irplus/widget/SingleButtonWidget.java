/*
 * Widget provider using the single-button layout; binding happens in BaseButtonWidget.
 */
package net.lorronix.android.irplus.widget;

import net.lorronix.android.irplus.R;

public class SingleButtonWidget extends BaseButtonWidget {

   public SingleButtonWidget() {
      super(R.layout.widget_single_button);
   }
}
