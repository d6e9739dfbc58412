/*
 * Wraps a single spinner progress dialog for a context; the dialog is built and shown on the first
 * show call and reused afterwards.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Loading progress dialog
 * 
 */
public final class LoadingDialog {

	private ProgressDialog dialog;
	private Context context;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            : context
	 */
	public LoadingDialog(Context context) {
		this.context = context;
	}

	/**
	 * Show dialog
	 * 
	 * @param title
	 *            : title
	 * @param message
	 *            : mesage
	 */
	public final void show(String title, String message) {
		// Later calls only retitle it while it is showing; once dismissed, the dialog is not shown
		// again by this method.
		if (dialog == null) {
			dialog = new ProgressDialog(this.context);
			dialog.setTitle(title);
			dialog.setMessage(message);
			// It is not cancelable, so it stays until dismiss is called.
			dialog.setCancelable(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.show();
		} else if (dialog != null && dialog.isShowing()) {
			dialog.setTitle(title);
			dialog.setMessage(message);
		}
	}

	/**
	 * Dismiss dialog
	 */
	public final void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
