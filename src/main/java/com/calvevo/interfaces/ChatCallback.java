/*
 * Single-method callback interface; each implementer decides what refreshList does when invoked.
 */
package com.calvevo.interfaces;

public interface ChatCallback {
	public void refreshList();
}
