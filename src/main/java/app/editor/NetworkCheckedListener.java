/*
 * Handles the auto-connect switch (mode 0) and the display-in-navigation switch (any other mode).
 * It keeps the two switches consistent and saves the network after every toggle.
 */
package app.editor;

import android.widget.CompoundButton;

import co.zalsavik.coreirc.editors.NetworkEditorActivity;

public final class NetworkCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final NetworkEditorActivity activity;

    public NetworkCheckedListener(NetworkEditorActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        NetworkEditorActivity activity = this.activity;
        switch (mode)
        {
            case 0: {
                // The coupling applies only to a stored network (networkId above -1) once
                // forceSave is set. NetworkLoadTask sets forceSave only after filling the
                // switches, so values set during loading do not trigger the coupling.
                if (activity.networkId > -1 && activity.forceSave) {
                    //If auto-connect is enabled, ensure that display in navigation is also enabled
                    if (isChecked && !activity.displayNavSwitch.isChecked())
                        activity.displayNavSwitch.setChecked(isChecked);
                }

                // Every toggle saves without finishing the editor, without showing errors and with
                // no follow-up action.
                activity.saveNetwork(false, false, null);
                return;
            }
            default: {
                if (activity.networkId > -1 && activity.forceSave) {
                    /*
                     If display in navigation is disabled, ensure that auto-connect is also disabled.
                    */
                    if (!isChecked && activity.autoConnectSwitch.isChecked()) {
                        activity.autoConnectSwitch.setChecked(isChecked);
                    }
                }

                // The save runs even when the coupling above did not apply, for example for a
                // network not yet stored.
                activity.saveNetwork(false, false, null);
                return;
            }
        }
    }
}
