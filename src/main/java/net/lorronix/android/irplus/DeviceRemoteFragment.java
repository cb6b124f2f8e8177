/*
 * Shows one device's remote in a tab, or a welcome panel when no devices exist. onCreateView
 * builds the button layout with a touch listener that drives infrared sending through state shared
 * on the activity. That state is irSender.sending and lastSendTime, which a running IrSendTask
 * reads, and the sendTasks collection. A press starts a repeating task; a release, cancel or move
 * off the button clears sending and cancels tasks, and a release may add one single send. The
 * device comes from the fragment arguments set by newInstance.
 */
package net.lorronix.android.irplus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.remote.DeviceLayoutBuilder;
import app.remote.ResourceIds;
import app.remote.UiHelper;
import app.theme.ThemeManager;

import app.common.ProtocolConstants;

import net.lorronix.android.irplus.entities.Device;

public class DeviceRemoteFragment extends Fragment {

    private View.OnTouchListener createTouchListener(final MainTabbedActivity activity, final Device selectedDevice) {
        // Each button gets an equivalent listener; the button to send is read from the touched
        // view's DBUTTON_TRANSFER tag when the event arrives.
        return (v, event) -> handleTouch(activity, selectedDevice, v, event);
    }

    /**
     * Always returns false, so the event is never consumed here. A DOWN starts a task built with
     * the two-argument constructor, which leaves sendOnce false, so it keeps sending while
     * irSender.sending stays true.
     */
    private static boolean handleTouch(MainTabbedActivity activity, Device selectedDevice, View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (UiHelper.isPointInView(v, event.getRawX(), event.getRawY()))
                    return false;
                // moved outside the button: stop sending like a cancel
            case MotionEvent.ACTION_CANCEL:
                // Clearing sending makes the repeat loop of a running task exit at its next check.
                activity.irSender.sending = false;
                activity.sendTasks.cancelAll();
                break;
            case MotionEvent.ACTION_UP:
                // performClick runs before sending stops, so the view's own click handling still
                // fires on each release.
                v.performClick();
                activity.irSender.sending = false;
                // If the held button has sent, the release only cancels and sends nothing more.
                if(activity.sendTasks.hasSent()) {
                    activity.sendTasks.cancelAll();
                    break;
                }
                activity.sendTasks.cancelAll();
                // A single extra send (sendOnce true) happens only if no tasks remain and the finger
                // is still on the button.
                if(activity.sendTasks.tasks.size() == 0) {
                    if (UiHelper.isPointInView(v, event.getRawX(), event.getRawY())) {
                        IrSendTask task = new IrSendTask(activity, activity.irSender, true);
                        activity.sendTasks.add(task);
                        task.execute(selectedDevice, v.getTag(R.id.DBUTTON_TRANSFER));
                    }
                }
                break;
            // Lifting a non-primary pointer changes nothing.
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_DOWN:
                // Worked timing: lastSendTime is set to now, and the task sends only after more
                // than repeatFrequency ms (500 by default) have passed. A tap released after 300
                // ms therefore gets no send from this task, and the release branch may send once
                // instead. Holding for about 1.2 s gives sends just after 0.5 s and again about
                // 0.5 s after that send returned.
                activity.irSender.sending = true;
                activity.irSender.lastSendTime = System.currentTimeMillis();
                IrSendTask task = new IrSendTask(activity, activity.irSender);
                activity.sendTasks.add(task);
                task.execute(selectedDevice, v.getTag(R.id.DBUTTON_TRANSFER));
                break;
        }
        return false;
    }

    /**
     * Opens the add-device screen through the drawer menu, which passes the activity's pending
     * name, position and selected room.
     */
    private static void onAddDeviceClick(final MainTabbedActivity activity, View view) {
        activity.drawerMenu.openAddDevice();
    }

    /**
     * The device is stored as a Serializable argument, so a fragment the system recreates can
     * rebuild the same remote; onCreateView reads it back under the same key.
     */
    public static DeviceRemoteFragment newInstance(Device device) {
        Bundle args = new Bundle();
        DeviceRemoteFragment fragment = new DeviceRemoteFragment();
        args.putSerializable(ProtocolConstants.EXTRA_DEVICE, device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final MainTabbedActivity activity = (MainTabbedActivity) this.getActivity();

        // A fragment that is not attached to an activity yields no view.
        if(activity == null)
            return null;

        /**
         * Add a welcome panel if no devices are configured
         */

        if(activity.deviceRepository.getDevices().isEmpty()) {

            // With no configured devices, the welcome layout is returned and no remote is built.
            View v = inflater.inflate(R.layout.no_device_layout, container, false);
            v.setBackgroundColor(ThemeManager.getInstance().getTheme().panelBackgroundColor);

            Button button = (Button) v.findViewById(R.id.add_device_button);

            UiHelper.setButtonIcon(button, ResourceIds.ICON_ADD);

            /*
            Flavor overview buttons
             */

            Button buttonNoir = (Button) v.findViewById(R.id.flavor_info_noir);
            UiHelper.setButtonIcon(buttonNoir, ResourceIds.ICON_INFO);

            Button buttonAudio = (Button) v.findViewById(R.id.flavor_info_audio);
            UiHelper.setButtonIcon(buttonAudio, ResourceIds.ICON_AUDIO);

            Button buttonBluetooth = (Button) v.findViewById(R.id.flavor_info_bluetooth);
            UiHelper.setButtonIcon(buttonBluetooth, ResourceIds.ICON_BLUETOOTH);

            Button buttonWlan = (Button) v.findViewById(R.id.flavor_info_wlan);
            UiHelper.setButtonIcon(buttonWlan, ResourceIds.ICON_WLAN);

            /* Button to add first device and remote */
            button.setOnClickListener(v1 -> onAddDeviceClick(activity, v1));

            /* Label to explain what the app is about */
            TextView label = (TextView) v.findViewById(R.id.flavor_info_panel_infotext);
            // The blaster-mode text is the default; only the audio and network flavors replace it.
            label.setText(getResources().getString(R.string.integrated_blaster_mode)); /* Default text */

            String appName = v.getContext().getResources().getString(R.string.app_name);

            // Each flavor hides the other flavors' buttons and links its own to an info URL. An
            // app name matching no flavor leaves all four buttons as the layout defines them, with
            // no URL handlers set here.
            if (appName.equals(ProtocolConstants.FLAVOR_NOIR)) {
                buttonAudio.setVisibility(View.GONE);
                buttonWlan.setVisibility(View.GONE);
                buttonBluetooth.setVisibility(View.GONE);
                UiHelper.setOnClickOpenUrl(buttonNoir, ProtocolConstants.URL_INFO);
                buttonNoir.setVisibility(View.VISIBLE);
            }

            if (appName.equals(ProtocolConstants.FLAVOR_AUDIO)) {
                UiHelper.setOnClickOpenUrl(buttonAudio, ProtocolConstants.URL_INFO);
                label.setText(getResources().getString(R.string.audio_encoder_mode));
                buttonWlan.setVisibility(View.GONE);
                buttonBluetooth.setVisibility(View.GONE);
                buttonNoir.setVisibility(View.GONE);
            }

            if (appName.equals(ProtocolConstants.FLAVOR_NETWORK)) {
                UiHelper.setOnClickOpenUrl(buttonWlan, ProtocolConstants.URL_WLAN);
                UiHelper.setOnClickOpenUrl(buttonBluetooth, ProtocolConstants.URL_BLUETOOTH);
                label.setText(getResources().getString(R.string.network_client_mode));
                buttonAudio.setVisibility(View.GONE);
                buttonNoir.setVisibility(View.GONE);
            }

            return v;
        }

        /**
         * Add device remote
         */

        View v = inflater.inflate(R.layout.remote_tab_layout, container, false);
        v.setBackgroundColor(ThemeManager.getInstance().getTheme().panelBackgroundColor);

        ScrollView remoteScrollView = (ScrollView) v.findViewById(R.id.buttonScrollView);
        // The device comes from the arguments written by newInstance, and the layout builder is
        // given the touch listener for its buttons.
        Device device = (Device) getArguments().getSerializable(ProtocolConstants.EXTRA_DEVICE);

        if (activity.deviceRepository.getDevices() != null) {
            remoteScrollView.addView(DeviceLayoutBuilder.buildLayout(activity, device, activity.activityHelper, createTouchListener(activity, device), null).layout);
        }

        return v;
    }
}
