/*
 * Loads a cached array of hash strings from the device store and uses it both to derive an
 * encryption key and to check codes. buildKey takes one character from each of the first sixteen
 * cached strings. saveEntry encrypts a value with that key and writes it together with a receipt.
 * verifyEntry decrypts such a pair, requires the receipt to match, then passes the decrypted text
 * to verifyHash. The cache must hold at least sixteen strings of six or more characters before a
 * key can be built.
 */
package net.lorronix.android.irplus;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import app.crypto.CipherUtil;
import app.mivator.DeviceStore;

public class AdFreeKeyStore {
   /**
    * Static, so every new instance replaces the array seen by all instances.
    */
   private static String[] hashes;
   private DeviceStore storage;

   public AdFreeKeyStore(DeviceStore storage) {
      this.storage = storage;
      List cache = (List)storage.readCache();
      hashes = cache == null ? new String[0] : (String[])cache.toArray(new String[cache.size()]);
   }

   public String buildKey() {
      String k = "";

      for(int i = 0; i < 16; ++i) {
         String hash = hashes[i];
         char[] chars = hash.toCharArray();
         // Index 5 is the sixth character of each hash, so the key is always sixteen characters
         // long.
         k = k + chars[5];
      }

      return k;
   }

   public boolean verifyHash(String receiptAndCode) {
      try {
         String[] pieces = receiptAndCode.split("-");
         MessageDigest md = MessageDigest.getInstance("SHA-1");
         md.reset();
         md.update(receiptAndCode.getBytes("utf8"));
         String output = (new BigInteger(1, md.digest())).toString(16);
         // The number before the first hyphen selects which cached hash to compare with; a
         // non-numeric or out-of-range index lands in the catch and yields false.
         return hashes[Integer.parseInt(pieces[0])].equals(output);
      } catch (Exception e) {
         return false;
      }
   }

   public boolean verifyEntry(Object[] values, String objectReceipt) {
      if(values == null) {
         return false;
      } else {
         byte[] c = (byte[])values[0];
         String p = CipherUtil.decrypt(this.buildKey(), c);
         return !((String)values[1]).equals(objectReceipt)?false:this.verifyHash(p);
      }
   }

   public void saveEntry(String value, String receipt) {
      try {
         Object[] entry = new Object[]{CipherUtil.encrypt(this.buildKey(), value), receipt};
         this.storage.writeObjectArray(entry, "noads.db");
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
