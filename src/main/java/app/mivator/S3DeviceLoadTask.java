/*
 * Background task that downloads a stored device file from a fixed S3 bucket under the current
 * account's prefix, parses it with DeviceStore and returns it, also handing it to an optional
 * callback.
 */
package app.mivator;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;

import net.lorronix.android.irplus.entities.Device;

import app.common.ProtocolConstants;

import app.util.AccountPrefix;
import app.crypto.CipherUtil;

/**
 * Loads a stored device for the current account. The arguments are a Context, an optional
 * DeviceProcessor and the device name.
 */
public class S3DeviceLoadTask extends AsyncTask {
    @Override
    protected Device doInBackground(Object... objs) {
        Context context;
        DeviceProcessor callback = null;
        Device device = null;
        try {
            context = (Context) objs[0];
            String prefix = AccountPrefix.get(context);
            // Anything other than a DeviceProcessor in the second slot, including null, leaves the
            // task without a callback.
            if (objs[1] instanceof DeviceProcessor) {
                callback = (DeviceProcessor) objs[1];
            }
            String bucket = ProtocolConstants.BUCKET;
            // The key is prefix, slash, device name and ".irplus", e.g. prefix "p1" and name "TV"
            // give "p1/TV.irplus".
            String objectKey = prefix + "/" + ((String) objs[2]) + ".irplus";
            device = new DeviceStore(context).parseStream(new AmazonS3Client(new BasicAWSCredentials(CipherUtil.decrypt(new StringBuffer("AES/ECB/PKCS5Padding").reverse().toString(), ProtocolConstants.ACCESS_KEY_ID), CipherUtil.decrypt(new StringBuffer("AES/ECB/PKCS5Padding").reverse().toString(), ProtocolConstants.SECRET_KEY)), Region.getRegion(Regions.EU_CENTRAL_1)).getObject(bucket, objectKey).getObjectContent());
            if (callback != null) {
                // The callback runs on the AsyncTask's worker thread, not the UI thread.
                callback.processDevice(device);
            }

    } catch(Exception e) {
    // Any failure reports null to the callback; if the callback itself threw after a successful
    // load, it is called a second time, now with null.
    if(callback != null) {
        callback.processDevice(null);
    }

}
        return device;
    }
}
