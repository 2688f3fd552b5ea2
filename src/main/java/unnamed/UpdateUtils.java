/*
 * Static helpers for a bubbles app built around the com.whatsapp package: alarm scheduling, a
 * weekly bonus notification, a bubble limit in default shared preferences, and update checks.
 * Update data flows one way. fetchWebVersion and fetchPlayStoreVersion scrape version text into
 * UpdatePrefs, then storeVersionInfo and checkForUpdate compare those strings through
 * isRemoteVersionNewer. showUpdatePrompt reads the stored flag to either open the store listing or
 * offer a direct download. showWeeklyRewardNotification records its time and reschedules through
 * scheduleWeeklyReward, which reads that time back.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.jaldara.MainActivity;
import com.jaldara.R;
import com.jaldara.services.MyStartServiceReceiver;
import com.jaldara.services.WeeklyRewardReceiver;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import timber.log.Timber;

public class UpdateUtils {

    /**
     * Schedules MyStartServiceReceiver daily at 12:00 local time. Calling again replaces the
     * earlier alarm, since request code 0 with FLAG_UPDATE_CURRENT yields a matching
     * PendingIntent.
     */
    public static void scheduleDailyAlarm(Context context) {

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, MyStartServiceReceiver.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        int hour = 12;
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // Example: at 09:30 the alarm first fires today at 12:00; at 14:10 that time has passed,
        // so it moves to 12:00 the next day. Milliseconds keep their current value.
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DATE, 1);
        }

        // Set Alarm执行间隔时间
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pIntent);

        Timber.d("STARTED ALARM");
        Timber.d("EXECUTE AT %s", calendar.getTime().toString());

    }

    /**
     * Schedules WeeklyRewardReceiver to repeat every seven days. With no stored time (-1) the
     * first run fires a minute from now; otherwise it starts seven days after the last time stored
     * by showWeeklyRewardNotification.
     */
    public static void scheduleWeeklyReward(Context context) {

        Timber.d("scheduleWeeklyReward");

        long lastRewardTime = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("bubbles.for.whatsapp.last_weekly_notification_time", -1);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, WeeklyRewardReceiver.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();

        if (lastRewardTime == -1) {
            // first reward: happens after one minute
            calendar.add(Calendar.MINUTE, 1);
        } else {
            // other rewards, every week
            calendar.setTimeInMillis(lastRewardTime + TimeUnit.DAYS.toMillis(7));
            // Only the hour changes, and minutes and seconds keep the stored values: a notice
            // shown on a Monday at 15:42:10 gives a next run the following Monday at 11:42:10. A
            // start time already past makes AlarmManager fire at once.
            calendar.set(Calendar.HOUR_OF_DAY, 11);
        }

        // Set Alarm执行间隔时间
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                TimeUnit.DAYS.toMillis(7), pIntent);

        Timber.d("EXECUTE AT " + calendar.getTime().toString());
        // Logs the raw epoch milliseconds of the second run, not a formatted date.
        Timber.d("REPEAT AT " + (calendar.getTime().getTime() + TimeUnit.DAYS.toMillis(7)));
    }

    public static void showWeeklyRewardNotification(Context context) {

        long now = System.currentTimeMillis();

        // The time is saved before scheduleWeeklyReward runs so that it reads the new value; apply
        // updates the in-memory preferences at once, so the read sees it even though the disk
        // write is deferred.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("bubbles.for.whatsapp.last_weekly_notification_time", now).apply();

        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        final String title = context.getResources().getString(R.string.bonus_title);
        final String content = context.getResources().getString(R.string.bonus_calltoaction);

        Intent launchIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity forward and closes activities above it,
        // instead of stacking another copy.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0,
                launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // Devices from Lollipop on get a separate status bar icon resource.
        int iconRes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? R.drawable.ic_stat_whatsapp_lollipop
                : R.drawable.ic_stat_whatsapp;

        Notification notification = builder
                .setContentIntent(pIntent)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(context.getString(R.string.ticker))
                .setSmallIcon(iconRes)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setVibrate(new long[]{0, 300, 1000})
                .build();

        // Rescheduling here keeps the weekly chain going, counted from the moment this notice is
        // shown.
        UpdateUtils.scheduleWeeklyReward(context);
        nm.notify(3, notification);
    }

    public static int getMaxBubblesAllowed(Context context) {
        // A limit of 4 applies until addMaxBubbles first writes the key.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("bubbles.for.whatsapp.max_bubbles_allowed", 4);
    }

    /**
     * Adds numToAdd to the current limit: with nothing stored, adding 2 gives 6. A negative value
     * lowers the limit.
     */
    public static void addMaxBubbles(Context context, int numToAdd) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int max = getMaxBubblesAllowed(context);
        sp.edit().putInt("bubbles.for.whatsapp.max_bubbles_allowed", max + numToAdd).apply();
    }


    /**
     * Returns the installed versionName of com.whatsapp and records it, with its last update time,
     * in UpdatePrefs. If the package is absent, it returns "-1" and leaves the stored values
     * unchanged.
     */
    public static String getWhatsAppVersion(Context context){

        String installedVersion = "-1";

        try {

            installedVersion = context.getPackageManager().getPackageInfo("com.whatsapp", 0).versionName;

            UpdatePrefs.setLocalVersion(context, installedVersion);
            UpdatePrefs.setLocalUpdateDate(context, context.getPackageManager().getPackageInfo("com.whatsapp", 0).lastUpdateTime);

        } catch (PackageManager.NameNotFoundException e) {
            Timber.e("Utils", e.toString());
        }

        return installedVersion;
    }

    public static String[] getWhatsAppInstallInfo(Context context) {

        // The slots are firstInstallTime, lastUpdateTime (both epoch milliseconds as text),
        // versionName and versionCode; all stay "-" when the package is absent.
        String installInfo[] = {"-","-","-","-"};

        try {
            installInfo[0]=String.valueOf(context.getPackageManager().getPackageInfo("com.whatsapp", 0).firstInstallTime);
            installInfo[1]=String.valueOf(context.getPackageManager().getPackageInfo("com.whatsapp", 0).lastUpdateTime);
            installInfo[2]=context.getPackageManager().getPackageInfo("com.whatsapp", 0).versionName;
            installInfo[3]=String.valueOf(context.getPackageManager().getPackageInfo("com.whatsapp", 0).versionCode);

        } catch (PackageManager.NameNotFoundException e) {
            Timber.e("Utils", e.toString());
        }

        return installInfo;
    }

    /**
     * Compares only the digits, each part left-padded to four digits and the whole right-padded
     * with zeros to equal length. For example, "2.11.5" vs "2.12.1" gives 000200110005 vs
     * 000200120001, so the result is true, and "2.17.100" is newer than "2.17.99". Equal values,
     * empty strings or numbers too long for a long return false. A null argument throws before
     * the try.
     */
    public static boolean isRemoteVersionNewer(String installedVersion, String newVersion) {
        boolean newer = false;

        // Keep only the digits of both versions, part by part
        StringBuilder installedSb = new StringBuilder();
        StringBuilder remoteSb = new StringBuilder();
        // Splitting on runs of non-digits yields an empty first part when the text starts with
        // letters, as in "Version 2.1"; such parts are skipped. A part of five or more digits is
        // kept at full width.
        for (String part : installedVersion.split("\\D+")) {
            if (!part.isEmpty()) {
                installedSb.append(String.format("%4s", part).replace(' ', '0'));
            }
        }
        for (String part : newVersion.split("\\D+")) {
            if (!part.isEmpty()) {
                remoteSb.append(String.format("%4s", part).replace(' ', '0'));
            }
        }

        // Pad the shorter one with zeros
        while (installedSb.length() != remoteSb.length()) {
            if (installedSb.length() > remoteSb.length()) {
                remoteSb.append('0');
            } else {
                installedSb.append('0');
            }
        }

        Timber.d("Utils", "INSTALLED VERSION " + installedSb.toString());
        Timber.d("Utils", "REMOTE VERSION " + remoteSb.toString());

        try {
            // Any string of up to 18 digits fits a long, so versions of up to four short parts
            // always compare.
            if (Long.parseLong(remoteSb.toString()) > Long.parseLong(installedSb.toString()))
                newer = true;
        } catch (Exception e) {
            Timber.e("Utils", e.toString());
        }

        return newer;
    }

    /**
     * Picks the newer of the store and website version strings and saves it as the latest version,
     * stripped to digits and dots. It also saves a flag telling whether the store's version was
     * the newer one; equal versions choose the website's.
     */
    public static void storeVersionInfo(Context context) {
        String whatsAppVersion = UpdatePrefs.getWhatsAppComVersion(context);
        String googlePlayVersion = UpdatePrefs.getGooglePlayVersion(context);
        StringBuilder sb = new StringBuilder();

        boolean googlePlayNewer = isRemoteVersionNewer(whatsAppVersion, googlePlayVersion);
        if (googlePlayNewer) {
            for (int i = 0; i < googlePlayVersion.length(); i++) {
                char c = googlePlayVersion.charAt(i);
                // Example: "Version 2.17.100" is saved as "2.17.100"; letters, spaces and other
                // characters are dropped.
                if (Character.isDigit(c) || c == '.') sb.append(c);
            }
        } else {
            // Google Play isn't newer, so the WhatsApp.com version is used
            for (int i = 0; i < whatsAppVersion.length(); i++) {
                char c = whatsAppVersion.charAt(i);
                if (Character.isDigit(c) || c == '.') sb.append(c);
            }
        }

        UpdatePrefs.setGooglePlayIsLatest(context, googlePlayNewer);
        UpdatePrefs.setLatestVersion(context, sb.toString());
    }

    /**
     * Compares the stored local version with both stored remote versions, saves each result, and
     * returns true when either source is newer. It reads only UpdatePrefs, so the fetch methods
     * and getWhatsAppVersion must have run first for fresh results.
     */
    public static boolean checkForUpdate(Context context) {

        String localVersion = UpdatePrefs.getLocalVersion(context);
        boolean googlePlayUpdate = isRemoteVersionNewer(localVersion, UpdatePrefs.getGooglePlayVersion(context));
        boolean websiteUpdate = isRemoteVersionNewer(localVersion, UpdatePrefs.getWhatsAppComVersion(context));

        UpdatePrefs.setLocalVsGooglePlay(context, googlePlayUpdate);
        UpdatePrefs.setLocalVsWhatsAppCom(context, websiteUpdate);
        return googlePlayUpdate || websiteUpdate;
    }

    /**
     * Reads the flag that storeVersionInfo writes. When the store holds the newer build, the store
     * listing opens; otherwise a confirm dialog offers the direct download through
     * DownloadConfirmListener.
     */
    public static void showUpdatePrompt(FragmentActivity activity) {
        if (UpdatePrefs.isGooglePlayLatest(activity)) {
            openWhatsAppInStore(activity);
        } else {

            ConfirmDialogFragment confirmFragment = new ConfirmDialogFragment();
            confirmFragment.setListener(new DownloadConfirmListener(activity));
            confirmFragment.setTitle(activity.getString(R.string.update_available_title));
            confirmFragment.setMessage(activity.getString(R.string.update_available_desc));

            // The class name serves as the fragment tag.
            confirmFragment.show(activity.getSupportFragmentManager(), ConfirmDialogFragment.class.getName());
        }
    }

    @SuppressLint("NewApi")
    static void downloadWhatsApp(Context context) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://www.whatsapp.com/android/current/WhatsApp.apk"));
        // Saves into the public Downloads directory under a fixed file name.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "WhatsApp");
        // The completion notification setting exists only from Honeycomb on, hence the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue only queues the download; the returned id is not kept, so progress is not
        // tracked here.
        manager.enqueue(request);
    }

    /**
     * Tries the market: scheme first, which a store app handles; if no such app exists, it opens
     * the web listing instead.
     */
    public static void openWhatsAppInStore(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.whatsapp")));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.whatsapp")));
        }
    }

    public static String fetchWebVersion(Context ctx) {
        try {

            // Jsoup's get blocks on the network for up to 30 seconds, so callers must run this off
            // the main thread, where Android rejects network calls. If the version element is
            // missing, first() returns null and the text() call throws; the catch turns this into
            // an empty result.
            String data = Jsoup.connect("http://www.whatsapp.com/android/")
                    .timeout(30000)
                    .get()
                    .select("p[class=version]")
                    .first()
                    .text();

            Timber.d("Utils", data);
            // Only a successful fetch overwrites the stored website version; on failure the old
            // value stays.
            UpdatePrefs.setWhatsAppComVersion(ctx, data);
            return data;

        } catch (Exception e) {
            Timber.e("Utils", e.toString());
        }

        return "";
    }

    public static String fetchPlayStoreVersion(Context ctx) {
        try {

            // The page language comes from BubbleSettings, so the scraped date text follows that
            // language.
            org.jsoup.nodes.Document doc = Jsoup.connect(
                    "https://play.google.com/store/apps/details?id=com.whatsapp&hl=" + BubbleSettings.getInstance(ctx).getLanguage())
                    .timeout(30000)
                    .get();

            String version = doc
                    .select("div[itemprop=softwareVersion]")
                    .first()
                    .text();

            String updated = doc
                    .select("div[itemprop=datePublished]")
                    .first()
                    .text();

            // Each recent-change block becomes one string in a JSON array, which is stored in its
            // text form.
            Elements releaseNotes = doc
                    .select("div[class=recent-change]");

            JSONArray recentChanges = new JSONArray();
            for (org.jsoup.nodes.Element note : releaseNotes) {
                recentChanges.put(note.text());
            }

            Timber.d("Utils", version);
            // All three values are saved before the broadcast so that listeners reading
            // UpdatePrefs see them. If any selector finds nothing, the exception skips every write
            // and the broadcast.
            UpdatePrefs.setGooglePlayWhatsNew(ctx, recentChanges.toString());
            UpdatePrefs.setGooglePlayVersion(ctx, version);
            UpdatePrefs.setGooglePlayUpdateDate(ctx, updated);
            sendUpdateBroadcast(ctx, "WHATS_APP_GOOGLE_PLAY_VERS");

            return version;

        } catch (Exception e) {
            Timber.d("Utils", Log.getStackTraceString(e));
        }

        return "";
    }

    /**
     * Local broadcasts reach only receivers registered in this app's process; a null extra sends
     * the action without it.
     */
    public static void sendUpdateBroadcast(Context context, String extra) {
        Intent intent = new Intent("com.whatsapp.update.service.REQUEST_PROCESSED");
        if (extra != null) intent.putExtra("extra", extra);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        // Returns false when no network is active, and also when one exists but is not yet
        // connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    private static final int[] intervalHours = {1, 2, 4, 8, 12, 24, 72, 120, 168, 0};
}
