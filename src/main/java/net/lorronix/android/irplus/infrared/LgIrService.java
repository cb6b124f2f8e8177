/*
 * Sends and learns infrared codes on LG devices through the LG IRBlaster library, preferring the
 * platform ConsumerIrManager for transmission when it reports an emitter. Learned codes are stored
 * as entries with the UEI_LG_LEARNED prefix and replayed through the blaster. Other entries are
 * parsed into timings and scaled. Learning is callback driven: onStartLearning records the
 * activity, and the blaster's learnIRCompleted callback hands the learned id and bytes back to it.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;

import app.codec.IrCodeConverter;

import com.lge.hardware.IRBlaster.IRBlaster;
import com.lge.hardware.IRBlaster.IRBlasterCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lorronix.android.irplus.LearnDeviceActivity;
import net.lorronix.android.irplus.R;

public class LgIrService extends IrService {
   private IRBlaster blaster;
   private IRBlasterCallback callback;
   private ConsumerIrManager consumerIrManager;
   private LearnDeviceActivity learnActivity;

   /**
    * Static accessor used by the anonymous callback in the constructor.
    */
   static IRBlaster getBlaster(LgIrService lgIrService) {
      return lgIrService.blaster;
   }

   /**
    * Builds a new list on each call; IrServiceCreator picks this service when the device model
    * contains any of these strings.
    */
   public static List getLgModels() {
      List lgModels = new ArrayList();
      String[] MODELS_G2 = new String[]{"D800", "D801", "D802", "D805", "F320", "LS980"};
      Collections.addAll(lgModels, MODELS_G2);
      String[] MODELS_G_PAD = new String[]{"D838", "F350"};
      Collections.addAll(lgModels, MODELS_G_PAD);
      String[] MODELS_G3 = new String[]{"AS985", "AS990", "D850", "D851", "D852", "D855", "F400", "US990", "VS985"};
      Collections.addAll(lgModels, MODELS_G3);
      String[] MODELS_G3_plus = new String[]{"F460", "F410", "F490", "LS990", "D859", "D858"};
      Collections.addAll(lgModels, MODELS_G3_plus);
      String[] MODELS_G_PAD2 = new String[]{"D722", "D724"};
      Collections.addAll(lgModels, MODELS_G_PAD2);
      String[] MODELS_G4 = new String[]{"AS986", "AS811", "AS991", "H815", "H818", "H819", "H811", "H812", "H810", "LS991", "F500", "VS986", "LS885", "US991"};
      Collections.addAll(lgModels, MODELS_G4);
      String[] MODELS_G5 = new String[]{"F600", "H900", "H901", "H960", "H961", "H962", "H968", "VS990"};
      Collections.addAll(lgModels, MODELS_G5);
      String[] MODELS_V10 = new String[]{"F800", "H910", "H915", "H918", "H990", "LS997", "US996", "VS995"};
      Collections.addAll(lgModels, MODELS_V10);
      String[] MODELS_G5_PLUS = new String[]{"AS995", "F510K", "F510L", "F510S", "H950", "H955", "LS996", "US995", "H959"};
      Collections.addAll(lgModels, MODELS_G5_PLUS);
      String[] MODELS_G6 = new String[]{"H820", "H830", "H840", "H848", "H850", "H860", "VS987", "LS992"};
      Collections.addAll(lgModels, MODELS_G6);
      String[] MODELS_PHONES = new String[]{"V496"};
      Collections.addAll(lgModels, MODELS_PHONES);
      return lgModels;
   }

   @Override
   protected boolean handleCommand(int frequency, String entry, int tdelay) {
      try {
         if (super.handleCommand(frequency, entry, tdelay)) {
            return true;
         }
         String[] tSplit;
         // Expected form is prefix:id:[b, b, ...], so "UEI_LG_LEARNED:7:[12, -3, 40]" sends bytes
         // {12, -3, 40} with id 7. Each value must fit a signed byte, -128 to 127, or parsing
         // throws and the message is recorded.
         if (entry.startsWith("UEI_LG_LEARNED")) {
            tSplit = entry.split(":");
            int tLearnedId = Integer.parseInt(tSplit[1]);
            tSplit = tSplit[2].replace("[", "").replace("]", "").split(", ");
            byte[] tDataToSend = new byte[tSplit.length];
            for (int i = 0; i < tSplit.length; i++) {
               tDataToSend[i] = Byte.parseByte(tSplit[i]);
            }
            this.blaster.sendIrWithLearnedData(tDataToSend, tLearnedId, 200, true);
         } else {
            int[] timings = IrCodeConverter.parseTimings(entry);
            int[] sequence = Arrays.copyOfRange(timings, 1, timings.length - 1);
            // Always scaled by the integer 1000000 / timings[0]; for example 38000 gives a factor
            // of 26.
            for (int j = 0; j < sequence.length; j++) {
               sequence[j] = sequence[j] * (1000000 / timings[0]);
            }
            // Falls back to the LG blaster when there is no platform manager (below API 19) or it
            // reports no emitter.
            if (this.consumerIrManager == null || !this.consumerIrManager.hasIrEmitter()) {
               this.blaster.sendIRPattern(frequency, sequence);
               return true;
            }
            this.consumerIrManager.transmit(frequency, sequence);
            return true;
         }
      } catch (Exception e) {
         // If the blaster could not be created, its field stays null, and a call on it throws and
         // is recorded here.
         this.errors.add(e.getMessage());
      }
      return true;
   }

   @Override
   public void onStartLearning(LearnDeviceActivity activity) {
      // The activity must be stored before learning starts, because learnIRCompleted reports to
      // this field.
      this.learnActivity = activity;
      try {
         this.blaster.startIrLearning();
      } catch (Exception e) {
         this.errors.add(e.getMessage());
      }
   }

   @Override
   public void onStopLearning(LearnDeviceActivity activity) {
      this.learnActivity = activity;
      try {
         this.blaster.stopIrLearning();
      } catch (Exception e) {
         this.errors.add(e.getMessage());
      }
   }

   public LgIrService(Context context) {
      this.context = context;
      this.supportsLearning = true;
      try {
         // Built before the blaster because getIRBlaster takes it; only learnIRCompleted acts, and
         // the other events are ignored.
         this.callback = new IRBlasterCallback() {
            public void IRBlasterReady() {
            }

            public void newDeviceId(int i) {
            }

            public void learnIRCompleted(int i) {
               // Reads the result from the blaster and passes id and bytes to the activity stored
               // by onStartLearning or onStopLearning, which must have run first.
               byte[] tData = LgIrService.getBlaster(LgIrService.this).getLearnedData().Data;
               int tId = LgIrService.getBlaster(LgIrService.this).getLearnedData().Id;
               LgIrService.this.learnActivity.onLearnedCode(tId, tData);
            }

            public void failure(int i) {
            }
         };
         this.blaster = IRBlaster.getIRBlaster(context, this.callback);
      } catch (Exception e) {
         // Errors recorded during construction stay only until the first sendAll clears the list.
         this.errors.add(context.getResources().getString(R.string.error_external_lib) + ":" + e.getMessage());
      }
      try {
         // ConsumerIrManager exists only from KitKat, so on older versions the field stays null
         // and handleCommand uses the blaster.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.consumerIrManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
         }
      } catch (Exception e2) {
         this.errors.add(context.getResources().getString(R.string.error_external_lib) + ":" + e2.getMessage());
      }
   }
}
