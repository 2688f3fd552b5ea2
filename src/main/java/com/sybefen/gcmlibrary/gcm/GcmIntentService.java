/*
 * Handles one GCM message per intent on the IntentService worker thread: the "message" extra is
 * parsed as JSON into fields, the message is dropped if a listed package is installed or its
 * msg_id was seen, an optional intent URI is launched, and generateNotification builds the
 * notification from the same fields. Those fields are instance state written by onHandleIntent and
 * read by generateNotification, so they must be set first. Both exits, the early drop and the
 * normal end, complete the wakeful intent.
 */
package com.sybefen.gcmlibrary.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sybefen.gcmlibrary.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.support.v4.app.NotificationCompat;

/**
 * This class manages incoming push notifications messages and displays it
 * in appropriate format in android. Handles different type of actions
 * 
 */
public class GcmIntentService extends IntentService {

	/**
	 * Prefix for preference keys that mark delivered message ids; msg_id "42" is stored as
	 * gcm_cache_42.
	 */
	private static final String GCM_PREFIX = "gcm_cache_";

	private static final String KEY_TITLE = "title";
	private static final String KEY_URL = "url";
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_MSG_ID = "msg_id";

	private static final String KEY_SOUND = "sound";
	private static final String KEY_ICON = "icon";
	private static final String KEY_VIBRATE = "vibrate";
	private static final String KEY_NOTIFY = "notify";
	private static final String KEY_ACTION = "action";
	private static final String KEY_PACKAGES = "packages";

	private String title = null;
	private String url = null;
	private String sound = null;
	private String icon = null;
	private int vibrate = 1;
	private int notify = 1;
	private String action = null;
	private JSONArray jPackages = null;

	/**
	 * Vibration pattern in milliseconds, alternating wait and vibrate and starting with a 500 ms
	 * wait; used only when vibrate is 1.
	 */
	private static long[] pattern = { 500, 500, 1000, 1000, 500, 500 };

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

        boolean isNewMessage = false;

		// Only plain messages go on; send errors, deletion notices and empty bundles go straight
		// to releasing the wake lock.
		if (!extras.isEmpty() // has effect of unparcelling Bundle
				&& !GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
						.equals(messageType)
				&& !GoogleCloudMessaging.MESSAGE_TYPE_DELETED
						.equals(messageType)
				&& GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
						.equals(messageType)) {
			String message = "", msgId = null;
			// Each message starts from the defaults, so one that is no JSON keeps nothing of the last.
			title = url = sound = icon = action = null;
			vibrate = notify = 1;
			jPackages = null;
			try {
				// message holds the raw extra before parsing, so a payload that is not JSON is
				// still shown as plain text.
				message = intent.getExtras().getString("message");
				JSONObject json = new JSONObject(message);
				msgId = json.optString(KEY_MSG_ID, null);
				title = json.optString(KEY_TITLE);
				url = json.optString(KEY_URL);

				if (json.has(KEY_MESSAGE))
					message = json.getString(KEY_MESSAGE);

				sound = json.optString(KEY_SOUND, null);
				icon = json.optString(KEY_ICON, null);
				vibrate = json.optInt(KEY_VIBRATE, 1);
				notify = json.optInt(KEY_NOTIFY, 1);
				action = json.optString(KEY_ACTION, null);
				jPackages = json.optJSONArray(KEY_PACKAGES);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Packages are checked in order until this app's own name appears: with [a, self, b]
			// the message is dropped if a is installed, and b is never checked.
			if (jPackages != null) {
				for (int i = 0; i < jPackages.length(); i++) {
					try {
						String s = jPackages.getString(i);
						if (getPackageName().equalsIgnoreCase(s))
							break;
						PackageManager pm = getPackageManager();
						try {
							pm.getPackageInfo(s, PackageManager.GET_ACTIVITIES);
							// A listed package is installed, so the message is dropped without
							// caching its id or notifying.
							GcmBroadcastReceiver.completeWakefulIntent(intent);
							return;
						} catch (PackageManager.NameNotFoundException e) {

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			/**
			 * check cache for messages already delivered; a message without an id is always new
			 */

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			String cacheKey = GCM_PREFIX + msgId;
			// The id is stored before acting, so a repeat with the same msg_id is skipped even if
			// launching or notifying below fails.
			if (msgId == null || !prefs.contains(cacheKey)) {
				prefs.edit().putString(cacheKey, msgId).commit();
				isNewMessage = true;
			}

			if (isNewMessage) {
                if(!TextUtils.isEmpty(action)){
                    try {
                        // The action is an intent URI; adding BROWSABLE and clearing component and
                        // selector restrict it to browsable activities, and NEW_TASK is needed
                        // because a service has no activity task.
                        Intent i = Intent.parseUri(action, Intent.URI_INTENT_SCHEME);
                        i.addCategory(Intent.CATEGORY_BROWSABLE);
                        i.setComponent(null);
                        i.setSelector(null);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
				// Any notify value but 1 suppresses the notification while the action still runs;
				// an empty message shows nothing.
				if (!TextUtils.isEmpty(message) && notify == 1)
					generateNotification(this, title, message, url);
			}

		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	@SuppressWarnings("deprecation")
	private void generateNotification(Context context, String title,
			String message, String url) {

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		String packageName = context.getApplicationContext().getPackageName();

		int icon = 0;
		Intent intent = null;

		try {
			PackageManager pm = context.getApplicationContext()
					.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
			icon = ai.icon;
			intent = pm.getLaunchIntentForPackage(packageName);
			// An empty title falls back to the app label, then to an empty string if the lookup
			// failed.
			title = TextUtils.isEmpty(title) ? (String) pm
					.getApplicationLabel(ai) : title;
		} catch (Exception e) {
			e.printStackTrace();
		}

		title = TextUtils.isEmpty(title) ? "" : title;

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setAutoCancel(true);
		mBuilder.setLights(0xFF00FF00, 500, 500);

		// Known icon names pick bundled drawables case-insensitively; any other name, or none,
		// uses the app icon, and if that is 0 no small icon is set.
		if (!TextUtils.isEmpty(this.icon)) {
			if (this.icon.equalsIgnoreCase("facebook"))
				mBuilder.setSmallIcon(R.drawable.ic_facebook);
			else if (this.icon.equalsIgnoreCase("instagram"))
				mBuilder.setSmallIcon(R.drawable.ic_instagram);
			else if (this.icon.equalsIgnoreCase("line"))
				mBuilder.setSmallIcon(R.drawable.ic_line);
			else if (this.icon.equalsIgnoreCase("twitter"))
				mBuilder.setSmallIcon(R.drawable.ic_twitter);
			else if (this.icon.equalsIgnoreCase("whatsapp"))
				mBuilder.setSmallIcon(R.drawable.ic_whatsapp);
			else if (icon != 0)
				mBuilder.setSmallIcon(icon);

		} else if (icon != 0)
			mBuilder.setSmallIcon(icon);

		if (!TextUtils.isEmpty(title))
			mBuilder.setContentTitle(title);

		mBuilder.setTicker(message);

		mBuilder.setContentText(message);

		if (vibrate == 1) {
			mBuilder.setVibrate(pattern);
		}

		if(!TextUtils.isEmpty(sound)){
			Uri alarmSound = null;
			// getIdentifier returns 0 for an unknown raw name; that case and sound_default both
			// use the default notification tone.
			int isRaw = getResources().getIdentifier(sound, "raw",
					getPackageName());
			if (isRaw != 0 && !sound.equalsIgnoreCase("sound_default")) {
				try {
					alarmSound = Uri.parse("android.resource://"
							+ context.getPackageName() + "/raw/" + isRaw);
				} catch (Exception e) {

				}

			} else
				alarmSound = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			mBuilder.setSound(alarmSound);

		}

		Uri urlUri = null;
		try {
			urlUri = Uri.parse(url);
		} catch (Exception e) {
		}
		PendingIntent contentIntent = null;

		// Without a url a tap reopens the app through its launch intent with CLEAR_TOP; with one
		// it opens an ACTION_VIEW for that url.
		if (TextUtils.isEmpty(url) || urlUri == null) {
			if (intent != null) {
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
			}

		} else {
			intent = new Intent(Intent.ACTION_VIEW, urlUri);

			contentIntent = PendingIntent.getActivity(context,
					0, intent, 0);

		}

		if (contentIntent != null)
			mBuilder.setContentIntent(contentIntent);

		Notification notification = mBuilder.build();
		// Set after build, these fields override setLights, so the LED blinks 500 ms on and 1000
		// ms off.
		notification.flags |= android.app.Notification.FLAG_SHOW_LIGHTS;
		notification.ledARGB= 0xFF00FF00;
		notification.ledOnMS=500; //Set led blink
		notification.ledOffMS=1000; //Set led blink

		// The id is the current time cut to an int, so successive notifications usually get
		// distinct ids and do not replace each other.
		mNotificationManager.notify((int) System.currentTimeMillis(),
                notification);

	}


}
