package com.sybefen.gcmlibrary.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains methods for client side gcm registration with 
 * Google GCM servers and the push API server
 * 
 * 
 */
public final class ServerUtilities {
	private static final String META_SENDER_ID = "k.gcm.lib.meta.senderId";
	private static final String META_PUBLIC_KEY = "k.gcm.lib.meta.publicKey";

	public static final String SERVER_URL = "http://push.example";

	private static final String API_REGISTER = "/devices/register";

	/**
	 * Request param categorical content
	 */
	private static final String PARAM_DEVICE_TYPE = "device_type",
			PARAM_LOCALE = "locale", PARAM_SERVICE_KEY = "service_key",
			PARAM_APP_PKEY = "app_pkey", PARAM_APP_VERSION = "app_version",
			PARAM_OS_VERSION = "os_version";

	private static final String PROPERTY_GCM_REG_ID = "key.gcm.registration_id";
	private static final String PROPERTY_GCM_APP_VERSION = "key.gcm.app_version";
	private static final String PROPERTY_GCM_TIMESTAMP = "key.gcm.timestamp";

	public static final String KEY_DEVICE_SID = "device_sid";

	/**
	 * Stores a string value under the given key in the default
	 * {@link SharedPreferences}.
	 */
	public static void setStringPref(Context c, String key, String value) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(c);
		preferences.edit().putString(key, value).commit();
	}

	/**
	 * key to be read from default {@link SharedPreferences}
	 */
	public static String getStringPref(Context c, String key) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(c);
		return preferences.getString(key, null);
	}

	/**
	 * Registers the GCM registration ID obtained from the GCM server with the
	 * push API server. The registration ID is registered on
	 * 1) fresh registration 2) registration after 7 days 3) After new version
	 * update
	 * 
     * @param context Application context as {@link android.content.Context}
	 */
	public static void registerWithGCM(Context context) {

		String projectNumber = null, publicKey = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			projectNumber = ai.metaData.getString(META_SENDER_ID);
			publicKey = ai.metaData.getString(META_PUBLIC_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (TextUtils.isEmpty(projectNumber)) {
			throw new RuntimeException(
					"SenderID (project number) can't be NULL. Declare it in your manifest as meta with key "
							+ META_SENDER_ID);
		}
		if (TextUtils.isEmpty(publicKey)) {
			throw new RuntimeException(
					"App Public Key can't be NULL. Declare it in your manifest as meta with key "
							+ META_PUBLIC_KEY);
		}

		registerGCM(context, projectNumber, publicKey);

	}

	private static void registerGCM(Context context, String SENDER_ID,
			String appKey) {
		String regId = getRegistrationId(context);
		if (TextUtils.isEmpty(regId)) {
			registerInBackground(context, SENDER_ID, appKey);
		}
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there
	 * is one.
	 * <p>
	 * If result is empty, the app needs to register.
	 * 
     * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private static String getRegistrationId(Context context) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		String registrationId = prefs.getString(PROPERTY_GCM_REG_ID, "");
		if (TextUtils.isEmpty(registrationId)) {
			return "";

		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_GCM_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		long timeStamp = getAppTimestamp(context);

		if (registeredVersion != currentVersion) {
			return "";
		}
		/**
		 * Registration sync every week
		 */
		if (System.currentTimeMillis() - timeStamp > 7 * 24 * 60 * 60 * 1000) {
			return "";
		}
		return registrationId;
	}

	/**
     * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private static long getAppTimestamp(Context context) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		return prefs.getLong(PROPERTY_GCM_TIMESTAMP, 0);
	}

	/**
	 * Registers the app asynchronously with GCM, and send registration ID
	 * (obtained from GCM) to our SERVER_URL
	 * 
     * @param context Application context as {@link android.content.Context}
     * @param SENDER_ID Developer project number (sender ID)
     * @param appKey Public key of the application
	 */

	private static void registerInBackground(final Context context,
			final String SENDER_ID, final String appKey) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					GoogleCloudMessaging gcm = GoogleCloudMessaging
							.getInstance(context);
					String regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;
					boolean success = register(context, regid, appKey);
					if (success) {
						storeRegistrationId(context, regid);
						final SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(context
										.getApplicationContext());
						prefs.edit()
								.putLong(PROPERTY_GCM_TIMESTAMP,
										System.currentTimeMillis()).commit();
					} else {
						msg = null;
					}
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();

				}
				return msg;
			}
		}.execute(null, null, null);
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
     * @param context Application context as {@link android.content.Context}
     * @param regId registration ID as obtained from GCM
	 */
	static void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_GCM_REG_ID, regId);
		editor.putInt(PROPERTY_GCM_APP_VERSION, appVersion);
		editor.commit();
	}

	/** Max register attempt */
	private static final int MAX_ATTEMPTS = 3;
	/** Register delay in millisecond */
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final Random random = new Random();

	/**
	 * Registers the device with the push API server, retrying with an
	 * exponential backoff.
	 * 
     * @param context Application context as {@link android.content.Context}
     * @param regId registration ID as obtained from GCM server
     * @param appKey Public key of the application
	 * @return true if success false is fails
	 */
	public static boolean register(Context context, final String regId,
			final String appKey) {

		ArrayList<NameValuePair> d = new ArrayList<NameValuePair>();
		d.add(new BasicNameValuePair(PARAM_DEVICE_TYPE, "1"));
		try {
			d.add(new BasicNameValuePair(PARAM_LOCALE, Locale.getDefault()
					.getLanguage()));
		} catch (Exception e) {
		}
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			d.add(new BasicNameValuePair(PARAM_APP_VERSION, "v"
					+ pInfo.versionName));
		} catch (Exception e) {
		}
		d.add(new BasicNameValuePair(PARAM_OS_VERSION, "android_"
				+ Build.VERSION.RELEASE));

		d.add(new BasicNameValuePair(PARAM_APP_PKEY, appKey));
		d.add(new BasicNameValuePair(PARAM_SERVICE_KEY, regId));

		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(d, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);

		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			try {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				String url = SERVER_URL + API_REGISTER;
				JSONObject json = (JSONObject) getJSONPOST(context, url,
						entity, false, headers);
				String deviceSID = json.getString(KEY_DEVICE_SID);
				if (deviceSID != null) {
					setStringPref(context, KEY_DEVICE_SID, deviceSID);

					return true;
				}

			} catch (Exception e) {
				if (i == MAX_ATTEMPTS) {
					return false;
				}

				try {
					Thread.sleep(backoff);
					backoff *= 2;
				} catch (InterruptedException e1) {
					Thread.currentThread().interrupt();
					return false;
				}
			}
		}

		return false;
	}

	/**
	 * Core POST operation with customisable httpHeader and param
	 * 
     * @param context Application context as {@link android.content.Context}
	 * @return JSONObject, or JSONArray if isArray is true
	 * @throws IOException
	 * @throws JSONException
	 */
	public static Object getJSONPOST(Context context, String url,
			HttpEntity data, boolean isArray, HashMap<String, String> header)
			throws IOException, JSONException {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			httpclient.getCookieStore().clear();

		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost httppost = new HttpPost(url);
		httppost.setEntity(data);
		if (header != null) {
			for (String key : header.keySet()) {
				httppost.setHeader(key, header.get(key));
			}
		}
		HttpResponse response = httpclient.execute(httppost);
		HttpEntity entity = response.getEntity();
		InputStream is = entity.getContent();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is,
				"UTF-8"), 8);
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line + "\n");
		}
		is.close();
		if (!isArray)
			return new JSONObject(sb.toString());
		else
			return new JSONArray(sb.toString());
	}

	/**
	 * Issue a POST request to the server.
	 * 
	 * @param endpoint
	 *            POST address.
	 * @param params
	 *            request parameters.
	 * 
	 * @throws IOException
	 *             propagated from POST.
	 */
	private static void post(String endpoint, Map<String, String> params)
			throws IOException {
		URL url;
		try {
			url = new URL(endpoint);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("invalid url: " + endpoint);
		}
		StringBuilder bodyBuilder = new StringBuilder();
		Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
		// constructs the POST body using the parameters
		while (iterator.hasNext()) {
			Map.Entry<String, String> param = iterator.next();
			bodyBuilder.append(param.getKey()).append('=')
					.append(param.getValue());
			if (iterator.hasNext()) {
				bodyBuilder.append('&');
			}
		}
		String body = bodyBuilder.toString();

		byte[] bytes = body.getBytes();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			// post the request
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			// handle the response
			int status = conn.getResponseCode();
			if (status != 200) {
				throw new IOException("Post failed with error code " + status);
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
