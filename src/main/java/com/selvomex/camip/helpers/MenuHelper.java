/*
 * Listener with two no-argument callbacks, ToCreatePublish and OnRefresh.
 */
package com.selvomex.camip.helpers;

public interface MenuHelper {

	public void ToCreatePublish();
	public void OnRefresh();
}
