/*
 * Callback pair for a dialog's cancel and confirm actions.
 */
package com.miritix.k12.interfaces;

public interface DialogCallbackIf {
	public void onCancel();
	public void onConfirm();
}
