/*
 * Wraps Firebase setup, analytics event logging with JSON parameters, dynamic link building, and a
 * lasting record of received dynamic links. The record is one JSON object mapping each link to a
 * value, stored as a string under kLinks in a private SharedPreferences file that is also named
 * kLinks. handleDynamicLink adds to the record, removeDynamicLink deletes from it, and
 * getDynamicLinks returns it. initFirebase must run first: analytics calls use the instance it
 * sets, and the storage methods reach a Context through FirebaseApp.getInstance().
 */
package com.dralerix.diguo.template;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityFirebase {
	private FirebaseAnalytics mFirebaseAnalytics;
	private static final String kLinks = "UnityFirebase_dynamicLinks";

	/**
	 * Holder class: INSTANCE is created when getInstance first touches it, and JVM class
	 * initialization makes that creation happen once, even across threads.
	 */
	private static class SingletonUnityFirebase {
		private static final UnityFirebase INSTANCE = new UnityFirebase();
	}

	public static final UnityFirebase getInstance() {
		return SingletonUnityFirebase.INSTANCE;
	}
	
	public void initFirebase(Context context) {
		FirebaseApp.initializeApp(context);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
	}
	
	public FirebaseAnalytics getFirebaseAnalytics() {
		return mFirebaseAnalytics;
	}

	public static JSONObject getDynamicLinksJsonObject() {
		Context context = FirebaseApp.getInstance().getApplicationContext();
		SharedPreferences table = context.getSharedPreferences(kLinks, Context.MODE_PRIVATE);
		String json = table.getString(kLinks, null);
		// Stored text of two characters or fewer, such as "{}", counts as empty. Both that case
		// and text that fails to parse return null, so callers treat them as having no record.
		if (json != null && json.length() > 2) {
			try {
				return new JSONObject(json);
			} catch (JSONException e) {
			}
		}
		return null;
	}

	public static void handleDynamicLink(PendingDynamicLinkData pendingDynamicLinkData) {
		if (pendingDynamicLinkData != null) {
			Uri deepLink = pendingDynamicLinkData.getLink();
			String link = deepLink.toString();
			JSONObject json = getDynamicLinksJsonObject();
			if (json != null && json.has(link)) {
				// Already handled...
				return;
			}
			if (json == null) {
				json = new JSONObject();
			}
			try {
				// Each new link is stored with the value 2, and a link that is already present
				// returns early above, so each link is recorded once until removeDynamicLink
				// deletes it.
				json.put(link, 2);
				Context context = FirebaseApp.getInstance().getApplicationContext();
				SharedPreferences table = context.getSharedPreferences(kLinks, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = table.edit();
				// clear() drops every entry in the kLinks file before the single key is written
				// back, and commit() writes synchronously on the calling thread.
				editor.clear();
				editor.putString(kLinks, json.toString());
				editor.commit();
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Always returns the long link from buildDynamicLink. When use_google_api is true, a
	 * short-link request is also started, and its result stays inside the callback.
	 */
	public static String buildLink(String linkstr, String dynamicLinkDomainuri, String ios_bundle,
		String description, boolean use_google_api) {
		Uri link = Uri.parse(linkstr);
		FirebaseDynamicLinks dynamicLinks = FirebaseDynamicLinks.getInstance();
		DynamicLink.Builder builder = dynamicLinks.createDynamicLink()
			.setLink(link)
			.setDynamicLinkDomain(dynamicLinkDomainuri)
			// Open links with this app on Android
			.setAndroidParameters(	new DynamicLink.AndroidParameters.Builder().build())
			// Open links with the given bundle on iOS
			.setIosParameters(new DynamicLink.IosParameters.Builder(ios_bundle).build())
		;
		if (use_google_api) {
			Task<ShortDynamicLink> task = builder.buildShortDynamicLink();
			task.addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
					@Override
					public void onComplete(@NonNull Task<ShortDynamicLink> task) {
						if (task.isSuccessful()) {
							// Short link created
							Uri shortLink = task.getResult().getShortLink();
						}
					}
			});
		}
		DynamicLink dlink = builder.buildDynamicLink();
		return dlink.getUri().toString();
	}

	/**
	 * Returns "{}" when no usable record exists, so callers always get JSON object text.
	 */
	public static String getDynamicLinks() {
		JSONObject json = getDynamicLinksJsonObject();
		if (json == null) {
			return "{}";
		}
		return json.toString();
	}

	public static void removeDynamicLink(String url) {
		//get and remove
		JSONObject json = getDynamicLinksJsonObject();
		if (json == null) {
			return;
		}
		if (json.has(url)) {
			json.remove(url);
			Context context = FirebaseApp.getInstance().getApplicationContext();
			SharedPreferences table = context.getSharedPreferences(kLinks, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = table.edit();
			editor.clear();
			editor.putString(kLinks, json.toString());
			editor.commit();
		}
	}

	public static void analyticsLogEvent(String name, String paramjson) {
		Bundle bundle = new Bundle();
		// A paramjson of two characters or fewer, or one that fails to parse, leaves the bundle
		// empty, or holding only the keys read before the failure.
		if (paramjson != null && paramjson.length() > 2) {
			try {
				JSONObject obj = new JSONObject(paramjson);
				// Every value is read with getString, so numbers and booleans reach the bundle as
				// text; for example, {"level":3} becomes level="3".
				Iterator<String> keys = obj.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					String value = obj.getString(key);
					bundle.putString(key, value);
				}
			} catch (JSONException e) {
			}
		}
		// getFirebaseAnalytics returns null until initFirebase has run, so this call depends on
		// that order.
		getInstance().getFirebaseAnalytics().logEvent(name, bundle);
	}

}
