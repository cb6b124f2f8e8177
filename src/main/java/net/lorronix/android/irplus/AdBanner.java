/*
 * Decides whether to show a banner ad in the activity's ad slot and, if so, creates and loads one.
 * The constructor inspects the slot's visibility, a tag it may have left on the slot earlier, and
 * the slot height. When none of these needed adjusting, it hides and tags the slot instead of
 * loading. destroy, pause and resume forward to the ad view, which stays null when no ad was
 * created, so in that case they do nothing.
 */
package net.lorronix.android.irplus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.common.ProtocolConstants;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.List;

import app.remote.UiHelper;

import app.crypto.CipherUtil;
import app.crypto.Codec;

public class AdBanner {


    private AdView adView;

    public void destroy() {
        if(adView != null) {
            adView.destroy();
        }
    }

    public void pause() {
        if(adView != null) {
            adView.pause();
        }
    }

    public void resume() {
        if(adView != null) {
            adView.resume();
        }
    }

    public AdBanner(MainTabbedActivity activity, boolean debugMode) {
        LinearLayout adSlot = (LinearLayout)activity.findViewById(R.id.ad_linear_layout);
        LinearLayout adContainer = (LinearLayout)activity.findViewById(R.id.ad_linear_layout_cnt);

        // Becomes true if any visibility or height adjustment below was made, and that alone
        // chooses between loading an ad and hiding the slot.
        boolean slotChanged = false;

        // The tag is written only by the hiding branch below, so a slot that is GONE and tagged is
        // not made visible again here.
        if (adSlot.getVisibility() == View.GONE && adSlot.getTag(R.id.ad_linear_layout) == null) {
            adSlot.setVisibility(View.VISIBLE);
            slotChanged = true;
        }
        if (adContainer.getVisibility() == View.GONE) {
            adContainer.setVisibility(View.VISIBLE);
            slotChanged = true;
        }

        ViewGroup.LayoutParams param = adSlot.getLayoutParams();

        // Heights under 47 dp are raised to 50 dp, and that raise counts as a change, so it leads
        // to loading.
        if(UiHelper.pxToDp(param.height) < 47) {
            param.height = UiHelper.dpToPx(50);
            slotChanged = true;
        }

        // Example: a slot and container that are already visible and 50 dp tall produce no change,
        // so the slot is emptied, hidden and tagged. On a later construction, only a hidden
        // container or a small height would lead to an ad.
        if (!slotChanged) {
            adSlot.removeAllViews();
            adSlot.setVisibility(View.GONE);
            adSlot.setTag(R.id.ad_linear_layout, "TAGGED");
        } else {

            List<String> testDeviceIds = new ArrayList<>();
            testDeviceIds.add("YOUR_TEST_DEVICE_ID");
            RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);


            adView = new AdView(activity);
            adView.setAdSize(AdSize.BANNER);

            String appName = activity.getResources().getString(R.string.app_name);

            // The ad unit id is chosen by the app_name flavor and decoded and decrypted at run
            // time. An app name matching none of the three leaves the id unset.
            if (appName.equals(ProtocolConstants.FLAVOR_NOIR)){
                adView.setAdUnitId(CipherUtil.decrypt(new StringBuffer("AES/ECB/PKCS5Padding").reverse().toString(),
                        Codec.decode("QPa914IKOlJIEpRQFhKF8gT/OSNCgjGFU++WshFw78S2fdZyxxzzBSvX5paZQl14")));
            }
            if (appName.equals(ProtocolConstants.FLAVOR_AUDIO)){
                adView.setAdUnitId(CipherUtil.decrypt(new StringBuffer("AES/ECB/PKCS5Padding").reverse().toString(),
                        Codec.decode("QPa914IKOlJIEpRQFhKF8ra0vkWV97Pw2/wePRABxn0BfhzvSdGtcxsEypPo4JyR")));
            }
            if (appName.equals(ProtocolConstants.FLAVOR_NETWORK)){
                adView.setAdUnitId(CipherUtil.decrypt(new StringBuffer("AES/ECB/PKCS5Padding").reverse().toString(),
                        Codec.decode("QPa914IKOlJIEpRQFhKF8njv8xYp8z+uqrxCK/2xg5naD7+8UGK8zZWiFJQ9RMps")));
            }

            adSlot.addView(adView);

            // Start loading the ad in the background.
            adView.loadAd(new AdRequest.Builder().build());
        }
    }
}
