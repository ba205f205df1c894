/*
 * Callback that receives the changed area names and ids, each as a single string.
 */
package com.quaridor.oursurat.listeners;

public interface AreaListener {
	public void onAreaChanged(String updatedAreaNames, String updatedAreaIds);
}
