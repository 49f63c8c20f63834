/*
 * Callbacks fired by QuitAppDialog when its yes or no button is clicked.
 */
package com.lorlavan.quavalia.quit_app_dialog;

public interface QuitAppDialogListener {

	public void quitAppDialogSuccess();

	public void quitAppDialogFailure();
}
