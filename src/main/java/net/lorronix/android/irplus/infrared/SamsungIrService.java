/*
 * Sends infrared codes through a system service named "irda" by calling its write_irsend(String)
 * method via reflection. The constructor looks the method up once and sets reflectionReady only
 * when it is found. handleCommand then turns each non-prefix entry into a comma-joined timing
 * string and invokes the method, recording localized errors instead of throwing.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;

import app.codec.IrCodeConverter;

import java.lang.reflect.Method;

import net.lorronix.android.irplus.R;

public class SamsungIrService extends IrService {
   private Object irdaService;
   private boolean reflectionReady = false;
   private Method writeMethod;

   @Override
   protected boolean handleCommand(int frequency, String entry, int tdelay) {
      // Checked before the base call, which would throw on a null entry outside the try.
      if (entry == null) {
         return true;
      }
      try {
         if (!super.handleCommand(frequency, entry, tdelay)) {
            if (this.reflectionReady) {
               String pattern = IrCodeConverter.joinTimings(entry, ",", true, false);
               this.writeMethod.invoke(this.irdaService, pattern);
            } else {
               this.errors.add(this.context.getResources().getString(R.string.error_no_infrared_emitter));
            }
         }
      } catch (Exception e) {
         this.errors.add(this.context.getResources().getString(R.string.error_bad_ir_code));
      }
      return true;
   }

   public SamsungIrService(Context context) {
      this.context = context;
      this.irdaService = context.getSystemService("irda");
      if (this.irdaService != null) {
         Class<?> irdaServiceClass = this.irdaService.getClass();
         try {
            this.writeMethod = irdaServiceClass.getMethod("write_irsend", String.class);
         } catch (NoSuchMethodException e) {
            this.errors.add(e.getMessage());
            // Leaves reflectionReady false, so each later non-prefix command reports a missing
            // emitter.
            return;
         }
         this.reflectionReady = true;
         return;
      }
      this.errors.add(context.getResources().getString(R.string.error_no_infrared_emitter));
   }
}
