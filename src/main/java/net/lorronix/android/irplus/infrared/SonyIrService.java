/*
 * Provides only the base network and ADB handling: any other entry records a missing-emitter error
 * and returns false.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;

import net.lorronix.android.irplus.R;

public class SonyIrService extends IrService {
   @Override
   protected boolean handleCommand(int frequency, String code, int delay) {
      if (super.handleCommand(frequency, code, delay)) {
         return true;
      }
      this.errors.add(this.context.getResources().getString(R.string.error_no_infrared_emitter));
      return false;
   }

   public SonyIrService(Context context) {
      this.context = context;
   }
}
