/*
 * Single callback that passes a support-library Fragment to its implementer.
 */
package com.selvomex.camip.helpers;

import android.support.v4.app.Fragment;

public interface NavigationHelper {
	public void onActivityFinished(Fragment fragment);

}
