/*
 * An empty support-library dialog fragment with no layout or behavior of its own.
 */
package com.selvomex.camip.views.dialogs;

import android.support.v4.app.DialogFragment;

public class WifiSettingsDialog extends DialogFragment {
}
