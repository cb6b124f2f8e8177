/*
 * Bundles what DeviceLayoutBuilder produces: the outer layout, set before return, and a map from
 * each placed DButton to its button view.
 */
package app.remote;

import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import java.util.HashMap;
import java.util.Map;

import net.lorronix.android.irplus.entities.DButton;

public class LayoutResult
 {
    public LinearLayout layout;
    public Map<DButton, AppCompatButton> buttonViews;

    public LayoutResult() {
        this.layout = null;
        this.buttonViews = new HashMap<DButton, AppCompatButton>();
    }
}
