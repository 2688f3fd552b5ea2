/*
 * Runs one update check for FindUpdateService. In the background it broadcasts a start event and
 * fetches the website and then the store version. Back on the main thread it records the check
 * time, stores the version info, shows a notification if UpdateUtils reports an update, and
 * broadcasts completion.
 */
package unnamed;

import android.os.AsyncTask;

import com.jaldara.services.FindUpdateService;

public class VersionCheckTask extends AsyncTask<Void, Void, Void> {
	final FindUpdateService service;

	public VersionCheckTask(FindUpdateService service) {
		this.service = service;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return checkVersionInBackground(params);
	}

	protected Void checkVersionInBackground(Void... params) {
		UpdateUtils.sendUpdateBroadcast(service,
				"version_ckecking_started");
		UpdateUtils.fetchWebVersion(service);
		UpdateUtils.fetchPlayStoreVersion(service);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		finishVersionCheck(result);
	}

	protected void finishVersionCheck(Void result) {
		super.onPostExecute(result);
		// The check time is written before the update test, whatever the fetches produced.
		UpdatePrefs.setLastCheck(service, System.currentTimeMillis());
		UpdateUtils.storeVersionInfo(service);
		// The notification is shown with an empty message string.
		if (UpdateUtils.checkForUpdate(service))
			service.showUpdateNotification("");
		UpdateUtils.sendUpdateBroadcast(service,
				"WHATS_APP_WHATS_APP_COM_VERSION");
	}
}
