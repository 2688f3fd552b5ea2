/*
 * Shows the installed app version next to the versions stored for the Play Store and the web, and
 * whether an update is available. onCreate wires the tap targets and puts one ChangelogFragment
 * into each of three containers. On first run it also starts LoadTask, which fetches all three
 * versions in the background and then calls refreshStatus to update the status text, version text
 * and install button. ensureStoragePermission, reached through runStoragePermissionCheck, shows
 * the update prompt at once when the storage write permission is held; otherwise it asks for the
 * permission, and a grant sets resumePending so onResumeFragments shows the prompt. Static helpers
 * give outside listener classes access to private members.
 */
package com.jaldara;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.BaseLoaderTask;
import unnamed.BubbleSettings;
import unnamed.ChangelogFragment;
import unnamed.ConfirmDialogFragment;
import unnamed.HapticTouchListener;
import unnamed.UpdateDownloadClickListener;
import unnamed.UpdateInstallClickListener;
import unnamed.UpdateLoadCallback;
import unnamed.UpdateLongClickListener;
import unnamed.UpdateOption0ClickListener;
import unnamed.UpdateOption1ClickListener;
import unnamed.UpdateOption2ClickListener;
import unnamed.UpdatePrefs;
import unnamed.UpdateUtils;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;

public class UpdateActivity extends AdActivityBase {

    /**
     * Background loader for the three version lookups. Its Object overrides only cast and forward
     * to the typed methods below.
     */
    class LoadTask extends BaseLoaderTask {
        public LoadTask(Context context) {
            super(context);
        }

        @Override
        public Object runTask(Object[] params) {
            return runTask((Void[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            onPostExecute((Void) result);
        }

        @Override
        public void onPreExecute() {
            // Runs on the main thread before runTask; onPostExecute hides the bar again.
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * The three lookups run one after another and their return values are dropped;
         * refreshStatus reads the versions back from UpdatePrefs afterwards.
         */
        protected Void runTask(Void... params) {
            UpdateUtils.getWhatsAppVersion(context);
            UpdateUtils.fetchWebVersion(context);
            UpdateUtils.fetchPlayStoreVersion(context);
            return null;
        }

        protected void onPostExecute(Void result) {
            progressBar.setVisibility(View.GONE);
            // The views are refreshed before the base class's own onPostExecute runs.
            refreshStatus();
            super.onPostExecute(result);
        }
    }

    /**
     * Fetched in onCreate and used for the first-run, hidden and dragging flags.
     */
    private BubbleSettings settingsManager;
    private LoadTask loadTask;
    private TextView statusText;
    private TextView versionText;
    private ProgressBar progressBar;
    /**
     * Visible only while refreshStatus finds an update.
     */
    private FloatingActionButton fab;

    /**
     * Set when the storage permission is granted and consumed in onResumeFragments, which then
     * shows the update prompt.
     */
    private boolean resumePending;

    /**
     * The code of the storage permission requests, checked again in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 5;


    /**
     * These static bridges let listener objects outside the class reach private methods and
     * fields.
     */
    public static void runStoragePermissionCheck(UpdateActivity updateActivity) {
        updateActivity.ensureStoragePermission();
    }

    public static void showDetailsDialogFor(UpdateActivity updateActivity, int index) {
        updateActivity.showDetailsDialog(index);
    }

    public static BubbleSettings getSettingsManager(UpdateActivity updateActivity) {
        return updateActivity.settingsManager;
    }

    /**
     * True while the version load task runs; taps are dropped meanwhile.
     */
    public boolean isBusy() {
        return loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_update;
    }

    @Override
    protected boolean shouldShowAds() {
        return true;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        settingsManager = BubbleSettings.getInstance(this);
        // The toolbar has to be installed as the action bar before getSupportActionBar can return
        // it.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        fab = (FloatingActionButton) findViewById(R.id.fab);
        if (fab != null) {
            fab.setOnClickListener(new UpdateInstallClickListener(this));
            fab.setOnLongClickListener(new UpdateLongClickListener(this));
        }
        this.progressBar = (ProgressBar) findViewById(R.id.progress);
        this.statusText = (TextView) findViewById(R.id.status);
        this.versionText = (TextView) findViewById(R.id.version);
        // Each of the four tap targets gives a keyboard-tap haptic on touch and has its own click
        // listener. The three containers that hold the version fragments get option listeners 0, 1
        // and 2, in order.
        View view = findViewById(R.id.status_container);
        if (view != null) {
            view.setHapticFeedbackEnabled(true);
            view.setOnTouchListener(new HapticTouchListener(HapticFeedbackConstants.KEYBOARD_TAP));
            view.setOnClickListener(new UpdateDownloadClickListener(this));
        }
        view = findViewById(R.id.fragment_container_1);
        if (view != null) {
            view.setHapticFeedbackEnabled(true);
            view.setOnTouchListener(new HapticTouchListener(HapticFeedbackConstants.KEYBOARD_TAP));
            view.setOnClickListener(new UpdateOption0ClickListener(this));
        }
        view = findViewById(R.id.fragment_container_2);
        if (view != null) {
            view.setHapticFeedbackEnabled(true);
            view.setOnTouchListener(new HapticTouchListener(HapticFeedbackConstants.KEYBOARD_TAP));
            view.setOnClickListener(new UpdateOption1ClickListener(this));
        }
        view = findViewById(R.id.fragment_container_3);
        if (view != null) {
            view.setHapticFeedbackEnabled(true);
            view.setOnTouchListener(new HapticTouchListener(HapticFeedbackConstants.KEYBOARD_TAP));
            view.setOnClickListener(new UpdateOption2ClickListener(this));
        }
        // These three calls add the installed, Play Store and web version fragments, in that
        // order.
        addInstalledVersionFragment();
        addGooglePlayVersionFragment();
        addWebVersionFragment();
        // Versions are fetched automatically only on first run; at other times the fragments show
        // the values already stored.
        if (this.settingsManager.isFirstRun()) {
            startLoadTask();
        }
    }

    @Override
    protected void onDestroy() {
        if (this.loadTask != null) {
            // Cancelling with interrupt stops a running fetch, and AsyncTask then skips
            // onPostExecute, so no views of the destroyed activity are touched.
            this.loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // A set hidden flag makes this screen clear the flag and close itself. The rest of the
        // method still runs after onBackPressed.
        if (this.settingsManager.isHidden()) {
            this.settingsManager.setHidden(false);
            onBackPressed();
        }
        UpdateUtils.checkForUpdate(this);
        refreshStatus();
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void ensureStoragePermission() {
        // Requests the permission with code 5 whenever it is not granted, showing the toast first
        // only when shouldShowRequestPermissionRationale returns true. The prompt shows here only
        // when it is granted, otherwise after a grant.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                Toast.makeText(this, R.string.storage_permission_rationale, Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionRequestCode);
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionRequestCode);
            return;
        }
        UpdateUtils.showUpdatePrompt(this);
    }

    public void addInstalledVersionFragment() {
        // "-1" is the stored marker for an unknown version and is shown as the unknown string.
        String localVersion = UpdatePrefs.getLocalVersion(this);
        if (localVersion.equals("-1")) {
            localVersion = getString(R.string.unknown);
        }
        // The install date is formatted as full month name, two-digit day and four-digit year.
        addInfoFragment(getString(R.string.installed_version), DateFormat.format("MMMM dd, yyyy", UpdatePrefs.getLocalUpdateDate(this)).toString(), localVersion);
    }

    public void addGooglePlayVersionFragment() {
        String googlePlayVersion = UpdatePrefs.getGooglePlayVersion(this);
        // As with the installed version, "-1" means unknown, and an empty stored date also shows
        // as unknown.
        if (googlePlayVersion.equals("-1")) {
            googlePlayVersion = getString(R.string.unknown);
        }
        String googlePlayUpdateDate = UpdatePrefs.getGooglePlayUpdateDate(this);
        if (googlePlayUpdateDate.equals("")) {
            googlePlayUpdateDate = getString(R.string.unknown);
        }
        addInfoFragment(getString(R.string.google_play_version), googlePlayUpdateDate, googlePlayVersion);
    }

    public void addWebVersionFragment() {
        // Strips the "Version " prefix first, so a stored "Version 2.1" becomes "2.1". The "-1"
        // check runs on the stripped text.
        String webVersion = UpdatePrefs.getWhatsAppComVersion(this).replace("Version ", "");
        if (webVersion.equals("-1")) {
            webVersion = getString(R.string.unknown);
        }
        // No date is kept for the web version, so an empty date is passed.
        addInfoFragment(getString(R.string.web_version), "", webVersion);
    }

    private void addInfoFragment(String title, String date, String version) {
        ChangelogFragment fragment = ChangelogFragment.newInstance(version, title, date);
        // The container is picked by comparing the title with the resource strings: installed goes
        // to container 1, Play Store to 2 and anything else to 3, so these titles must stay
        // distinct.
        int containerId = title.equals(getString(R.string.installed_version)) ? R.id.fragment_container_1 : title.equals(getString(R.string.google_play_version)) ? R.id.fragment_container_2 : R.id.fragment_container_3;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Uses replace rather than add, so running these methods again swaps out the old fragment
        // instead of stacking a new one on top.
        transaction.replace(containerId, fragment);
        transaction.commit();
    }

    /**
     * Builds a title and message for one version block (0 installed, 1 Play Store, 2 web, any
     * other index unknown) and shows them in a cancelable ConfirmDialogFragment.
     */
    private void showDetailsDialog(int index) {
        String title;
        String message;
        switch (index) {
            case 0: {
                title = getString(R.string.installed_version);
                // installInfo is read as first-install time and last-update time in milliseconds,
                // then version name and version code, at indexes 0 to 3.
                String[] installInfo = UpdateUtils.getWhatsAppInstallInfo(this);
                String details;
                try {
                    // If the first-install value fails to parse, details starts empty. A failed
                    // last-update parse just skips that line, and the name and code lines are
                    // appended after both attempts.
                    Date date = new Date(Long.parseLong(installInfo[0]));
                    details = "-" + getResources().getString(R.string.first_install) + " " + date.toLocaleString() + "\n";
                } catch (Exception e) {
                    Log.e("UpdateActivity", e.toString());
                    e.printStackTrace();
                    details = "";
                }
                try {
                    Date date = new Date(Long.parseLong(installInfo[1]));
                    details = details + "-" + getResources().getString(R.string.last_update) + " " + date.toLocaleString() + "\n";
                } catch (Exception e) {
                    Log.e("UpdateActivity", e.toString());
                    e.printStackTrace();
                }
                details = details + "-" + getResources().getString(R.string.version_name) + " " + installInfo[2] + "\n";
                message = details + "-" + getResources().getString(R.string.version_code) + " " + installInfo[3] + "\n";
                break;
            }
            case 1:
                title = getString(R.string.google_play_version);
                try {
                    // The stored what's-new text is a JSON array, and each element becomes a "
                    // -item" line. For example, ["Fixes","Speed"] gives the heading line, then "
                    // -Fixes" and " -Speed". Text that does not parse shows as unknown.
                    JSONArray array = new JSONArray(UpdatePrefs.getGooglePlayWhatsNew(this));
                    message = getResources().getString(R.string.whats_new) + "\n";
                    for (int i = 0; i < array.length(); i++) {
                        message = message + " -" + array.get(i).toString() + "\n";
                    }
                    break;
                } catch (JSONException e) {
                    Log.e("UpdateActivity", e.toString());
                    message = getString(R.string.unknown);
                    break;
                }
            case 2:
                // A zero last-check time means no check is recorded, so the message falls through
                // to unknown.
                long lastCheck = UpdatePrefs.getLastCheck(this);
                title = getString(R.string.web_version);
                if (lastCheck != 0) {
                    try {
                        Date date = new Date(lastCheck);
                        String whatsAppComVersion = UpdatePrefs.getWhatsAppComVersion(this);
                        StringBuilder stringBuilder = new StringBuilder();
                        // keep only the digits and dots of the version text
                        for (int i = 0; i < whatsAppComVersion.length(); i++) {
                            char charAt = whatsAppComVersion.charAt(i);
                            if (Character.isDigit(charAt) || charAt == '.') {
                                stringBuilder.append(charAt);
                            }
                        }
                        // Uses the filtered text, so "Version 2.1" appears as "2.1", with the last
                        // check time on a second line.
                        message = getResources().getString(R.string.version_label) + " " + stringBuilder.toString() + "\n";
                        message = message + getResources().getString(R.string.last_check) + " " + date.toLocaleString();
                        break;
                    } catch (Exception e) {
                        Log.e("UpdateActivity", e.toString());
                        message = getString(R.string.unknown);
                        break;
                    }
                }
                message = getString(R.string.unknown);
                break;
            default:
                title = getString(R.string.unknown);
                message = title;
                break;
        }
        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        confirmDialogFragment.setCancelable(true);
        confirmDialogFragment.setTitle(title);
        confirmDialogFragment.setMessage(message);
        confirmDialogFragment.show(getSupportFragmentManager(), ConfirmDialogFragment.class.getName());
    }

    public void refreshStatus() {
        // One update check drives the install button's visibility, the status text and the flag
        // passed to setDragging.
        boolean updateAvailable = UpdateUtils.checkForUpdate(this);
        this.fab.setVisibility(updateAvailable ? View.VISIBLE : View.GONE);
        this.settingsManager.setDragging(updateAvailable);
        this.statusText.setText(updateAvailable ? R.string.status_update_available : R.string.status_up_to_date);
        String localVersion = UpdatePrefs.getLocalVersion(this);
        String googlePlayVersion = UpdatePrefs.getGooglePlayVersion(this);
        String whatsAppComVersion = UpdatePrefs.getWhatsAppComVersion(this);
        // Chooses which version to display: the remote source that is newer than the installed
        // one; when both are newer, whichever of the two is newer; when neither is, the installed
        // version. Example: if Play 2.1 and web "Version 2.2" are both newer than the installed
        // version, and the web is newer than Play, "2.2" is shown. The web value keeps only its
        // second word.
        boolean playVersionNewer = UpdateUtils.isRemoteVersionNewer(localVersion, googlePlayVersion);
        boolean webVersionNewer = UpdateUtils.isRemoteVersionNewer(localVersion, whatsAppComVersion);
        if (playVersionNewer && !webVersionNewer) {
            whatsAppComVersion = UpdatePrefs.getGooglePlayVersion(this);
        } else if (webVersionNewer && !playVersionNewer) {
            whatsAppComVersion = UpdatePrefs.getWhatsAppComVersion(this).split(" ")[1];
        } else if (playVersionNewer) {
            if (!UpdateUtils.isRemoteVersionNewer(googlePlayVersion, whatsAppComVersion)) {
                whatsAppComVersion = googlePlayVersion;
            } else {
                whatsAppComVersion = whatsAppComVersion.split(" ")[1];
            }
        } else {
            whatsAppComVersion = localVersion;
        }
        this.versionText.setText(whatsAppComVersion);
    }

    private void startLoadTask() {
        this.loadTask = new LoadTask(this);
        // The base loader's own progress display is turned off, because onPreExecute shows the
        // activity's progress bar instead.
        this.loadTask.setShowProgress(false);
        this.loadTask.setLoadingMessage(R.string.checking_versions);
        this.loadTask.setResultCallback(new UpdateLoadCallback(this));
        // Passes a single null argument, which runTask ignores.
        this.loadTask.execute(new Void[]{null});
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The flag is cleared once the prompt is shown, so each grant shows the prompt once.
        if (this.resumePending) {
            UpdateUtils.showUpdatePrompt(this);
            this.resumePending = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                // An empty result array, which Android returns when the request is interrupted,
                // counts as a denial.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.storage_permission_denied, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // The prompt is deferred to onResumeFragments rather than shown here.
                    this.resumePending = true;
                    return;
                }
            // Results for other request codes are ignored.
            default:
        }
    }
}
