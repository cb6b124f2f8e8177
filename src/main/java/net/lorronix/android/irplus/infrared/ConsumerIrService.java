/*
 * Sends infrared codes through Android's ConsumerIrManager once IrService has had its chance at
 * network and ADB entries. The constructor looks up the platform manager a single time and records
 * whether it reports an emitter. handleCommand then parses the entry into timings, trims them,
 * optionally scales them and appends a trailer before transmitting. Failures become localized
 * errors in the shared list rather than exceptions.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import app.codec.IrCodeConverter;
import app.util.ArrayUtils;

import java.util.Arrays;

import net.lorronix.android.irplus.R;

public class ConsumerIrService extends IrService {
   private boolean scaleTiming;
   public boolean hasEmitter = false;
   private boolean useCarrier;
   private ConsumerIrManager irManager = null;

   @Override
   protected boolean handleCommand(int frequency, String entry, int tdelay) {
      try {
         if (super.handleCommand(frequency, entry, tdelay)) {
            return true;
         }
         if (this.hasEmitter) {

             int[] timings = IrCodeConverter.parseTimings(entry);
            // Drops the first and last parsed values; fewer than two values make copyOfRange
            // throw, which the catch reports as a bad code.
            int[] sequence = Arrays.copyOfRange(timings, 1, timings.length - 1);
            if (this.scaleTiming) {
               for (int i = 0; i < sequence.length; i++) {
                  // The factor is the integer 1000000 / timings[0], so 40000 gives 25; a zero
                  // timings[0] throws and is reported as a bad code.
                  sequence[i] = sequence[i] * (1000000 / timings[0]);
               }
            }
            // Applied only when constructed with useCarrier, which IrServiceCreator sets for
            // Samsung and some firmware. It adds two 10 ms spaces, each followed by a 1 µs mark,
            // after the last burst.
            if (this.useCarrier) {
                sequence = ArrayUtils.concat(sequence, new int[]{10000, 1, 10000, 1});
            }
            this.irManager.transmit(frequency, sequence);
         } else {
            this.errors.add(this.context.getResources().getString(R.string.error_no_infrared_emitter));
         }
      } catch (Exception e) {
         this.errors.add(this.context.getResources().getString(R.string.error_bad_ir_code));
      }
      return true;
   }

   public ConsumerIrService(Context context, boolean scaleTiming) {
      this(context, scaleTiming, false);
   }

   public ConsumerIrService(Context context, boolean scaleTiming, boolean useCarrier) {
      this.context = context;
      this.scaleTiming = scaleTiming;
      this.useCarrier = useCarrier;
      // Exceptions are swallowed, leaving hasEmitter false so later non-prefix commands report a
      // missing emitter.
      try {
         this.irManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
         if (this.irManager == null) {
            this.hasEmitter = false;
         } else {
            this.hasEmitter = this.irManager.hasIrEmitter();
         }
      } catch (Exception e) {
      }
   }
}
