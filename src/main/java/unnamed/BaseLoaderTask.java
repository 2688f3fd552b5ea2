/*
 * Runs a subclass's runTask off the main thread and reports the outcome back on the main thread.
 * onPreExecute may show an indeterminate progress dialog. doInBackground catches any exception
 * from runTask and records it through markFailed. onPostExecute dismisses the dialog and then
 * hands either the result to resultCallback or the stored error message to errorCallback. The
 * failed flag alone picks the callback, so a subclass that calls markFailed inside runTask gets
 * the error path even if it returns a value.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public abstract class BaseLoaderTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {
	protected ProgressDialog progressDialog;
	protected ResultCallback<Result> resultCallback;
	protected ErrorCallback errorCallback;
	public Context context;
	private boolean failed;
	private String loadingMessage;
	private String errorMessage;
	private boolean showProgress;

	public BaseLoaderTask(Context context) {
		this.context = context;
		// Both messages are resolved from resources here, once, so a later locale change does not
		// alter them.
		loadingMessage = this.context.getString(R.string.global_loading);
		errorMessage = this.context.getString(R.string.error_global_unusual);
		showProgress = true;
	}

	public void setResultCallback(ResultCallback<Result> callback) {
		this.resultCallback = callback;
	}

	@Override
	protected Result doInBackground(Params... params) {
		// Stays null when runTask throws; onPostExecute then ignores it and takes the error path
		// instead.
		Result result = null;

		try {
			result = runTask(params);
		} catch (Exception e) {
			markFailed();
			Log.e("BaseCustomLoaderTask", e.toString());
			e.printStackTrace();
		}

		return result;
	}

	public abstract Result runTask(Params... params);

	@Override
	public void onPreExecute() {
		// A task cancelled before it starts shows no dialog. setShowProgress(false) only has an
		// effect if it is called before execute.
		if (!isCancelled() && showProgress) {
			progressDialog = ProgressDialog.show(context, null,
					loadingMessage, true);
		}
	}

	@Override
	public void onPostExecute(Result result) {
		dismissDialog();

		if (failed) {
			if (errorCallback != null) {
				errorCallback.onError(errorMessage);
			}
		} else {
			if (resultCallback != null) {
				resultCallback.onResult(result);
			}
		}
	}

	@Override
	protected void onCancelled() {
		dismissDialog();
	}

	/**
	 * Exceptions from dismiss are ignored so that finishing or cancelling never throws here. A
	 * null dialog means none was shown.
	 */
	private void dismissDialog() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	protected void markFailed() {
		failed = true;
	}

	public void setLoadingMessage(int resource) {
		this.loadingMessage = context.getString(resource);
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public interface ErrorCallback {
		public void onError(String message);
	}

	public interface ResultCallback<Result> {
		public void onResult(Result result);
	}
}
