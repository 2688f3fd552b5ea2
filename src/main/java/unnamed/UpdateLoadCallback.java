package unnamed;

import com.jaldara.UpdateActivity;

public class UpdateLoadCallback implements BaseLoaderTask.ResultCallback<Void> {
    final UpdateActivity activity;

    public UpdateLoadCallback(UpdateActivity activity) {
        this.activity = activity;
    }

    /**
     * After loading, the status refreshes first. Then the installed, Play Store and web version
     * fragments are added again with the loaded values.
     */
    @Override public void onResult(Void result) {
        activity.refreshStatus();
        activity.addInstalledVersionFragment();
        activity.addGooglePlayVersionFragment();
        activity.addWebVersionFragment();
    }
}
