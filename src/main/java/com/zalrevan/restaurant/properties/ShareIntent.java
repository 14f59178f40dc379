/*
 * Builds Android share intents for the one restaurant passed to the constructor.
 * createListOfIntents runs the three add methods over a single list. Each add method asks the
 * package manager for ACTION_SEND handlers and adds at most one intent, pinned to the first
 * handler whose name matches, so a device without that app adds nothing. createChooserIntent wraps
 * a main intent, such as the one from createMailIntent, in a system chooser and offers such a list
 * as extra choices. All message text is built from the restaurant's name, Facebook id and
 * coordinates.
 */
package com.zalrevan.restaurant.properties;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.zalrevan.restaurant.model.Restaurant;

import java.util.ArrayList;
import java.util.List;

public class ShareIntent {

	private Context mContext;
	private Restaurant mRestaurant;
	private static final String TAG = ShareIntent.class.getName();

	public ShareIntent(Context context, Restaurant currentPlace) {
		mContext = context;
		mRestaurant = currentPlace;
	}

	/**
	 * Handlers are looked up for text/plain with MATCH_DEFAULT_ONLY. The loop stops at the first
	 * one whose package name starts with the prefix, and setClassName pins the intent to it. The
	 * image stream is attached only after a match, so with no match the list is left unchanged.
	 */
	public void addTwitterIntent(List<Intent> listOfIntents, Uri imageLastUri) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		/* Fill it with Data */
		intent.putExtra(android.content.Intent.EXTRA_TEXT,
				getTextForTwitter());

		intent.setType("text/plain");
		boolean isTwitterIntentAdded = false;

		final PackageManager packageManager = mContext.getPackageManager();
		final List<ResolveInfo> resolvedInfoList = packageManager
				.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);

		for (ResolveInfo resolveInfo : resolvedInfoList) {
			if (resolveInfo.activityInfo.packageName
					.startsWith("com.twitter.android")) {
				intent.setClassName(resolveInfo.activityInfo.packageName,
						resolveInfo.activityInfo.name);
				isTwitterIntentAdded = true;
				break;
			}
		}

		if (isTwitterIntentAdded) {
			intent.putExtra(Intent.EXTRA_STREAM, imageLastUri);
			listOfIntents.add(intent);
		}

	}

	public void addWhatsAppIntent(List<Intent> listOfIntents, Uri imageLastUri) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, getTextForWhatsApp());
		intent.setType("image/*");
		final PackageManager packageManager = mContext.getPackageManager();
		final List<ResolveInfo> resolvedInfoList = packageManager
				.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);

		boolean isWhatsAppIntentAdded = false;
		for (ResolveInfo resolveInfo : resolvedInfoList) {
			if (resolveInfo.activityInfo.packageName
					.startsWith("com.whatsapp")) {
				intent.setClassName(resolveInfo.activityInfo.packageName,
						resolveInfo.activityInfo.name);
				isWhatsAppIntentAdded = true;
				break;
			}
		}

		if (isWhatsAppIntentAdded) {
			intent.putExtra(Intent.EXTRA_STREAM, imageLastUri);
			listOfIntents.add(intent);
		}
	}

	public void addFacebookIntent(List<Intent> listOfIntents,
			Uri imageLastUri) {
		Intent theIntent= new Intent(Intent.ACTION_SEND);
		 theIntent.setType("image/*");
	 	 // Flags are 0 rather than MATCH_DEFAULT_ONLY, so handlers without the default category
	 	 // are also listed. No text extra is added here.
	 	 List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(theIntent, 0);
	 	 for (ResolveInfo app: list) {
				// Unlike the other two methods, this tests for a substring anywhere in the
				// activity class name, not a prefix of the package name.
				if (app.activityInfo.name.contains("facebook")) {
					ActivityInfo a=app.activityInfo;
					ComponentName comp=new ComponentName(a.applicationInfo.packageName, a.name);
					theIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					theIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					theIntent.setComponent(comp);
					theIntent.putExtra(Intent.EXTRA_STREAM, imageLastUri);
					listOfIntents.add(theIntent);
					break;
				}
	 	 }

	}

	/**
	 * Returned rather than added to a list, so the caller can pass it as the chooser's main
	 * intent. For a restaurant named "Luigi's" the subject is "Luigi's is My Favorite".
	 */
	public Intent createMailIntent(Uri imageLastUri) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_SUBJECT,
				mRestaurant.getName() + " is My Favorite");
		i.putExtra(Intent.EXTRA_STREAM, imageLastUri);
		i.putExtra(Intent.EXTRA_TEXT, getTextForMail());
		return i;
	}

	/**
	 * The list follows call order, and each missing app is skipped, so it holds 0 to 3 intents.
	 */
	public List<Intent> createListOfIntents(Uri imageLastUri) {
		List<Intent> listOfIntents = new ArrayList<Intent>();
		this.addTwitterIntent(listOfIntents, imageLastUri);	
		this.addWhatsAppIntent(listOfIntents, imageLastUri);
		this.addFacebookIntent(listOfIntents, imageLastUri);
		return listOfIntents;
	}

	/**
	 * The array is passed as EXTRA_INITIAL_INTENTS and shown next to the handlers of mainIntent.
	 * An empty list gives a plain chooser titled "Share using".
	 */
	public Intent createChooserIntent(Intent mainIntent,
			List<Intent> listOfIntents) {
		final Intent[] array = listOfIntents
				.toArray(new Intent[listOfIntents.size()]);

		Intent openInChooser = Intent.createChooser(mainIntent, "Share using");
		// Add the additional Intents
		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, array);

		return openInChooser;
	}
	
	/**
	 * Gets the bitmap for the restaurant's image from ImageLoader, then a Uri for that bitmap.
	 * This Uri is what the other methods take as imageLastUri.
	 */
	public Uri shareImage() {
		ImageLoader imageLoader=new ImageLoader(mContext);
		 return imageLoader.getImageUri(imageLoader.getBitmap(mRestaurant.getImage()));
	}
	
	private String getTextForWhatsApp(){
		return "I discovered " + mRestaurant.getName() + " using the app My Favorite Restaurants. " +
				"I\u2019m sure you\u2019ll like it! Check it out: https://www.facebook.com/"+mRestaurant.getFacebookId();
	}
	
	private String getTextForTwitter(){
		return "Found this great place using the app My Favorite Restaurants: " + mRestaurant.getName() + " @SampleAppAccount. " +
				"Go check it out"+" now!";
	}
	
	private String getTextForFacebook(){
		return "I discovered " + mRestaurant.getName() + " by using My Favorite Restaurants. " +
				"Go check it out now: [https://www.facebook.com/"+mRestaurant.getFacebookId() +
				"Interested in more of My Favorite restaurants? " +
				"Download the App to see them all and add your own Favorite Restaurant so I know where to go next:  https://play.google.com/store/apps/details?id=com.zalrevan.restaurant";
	}
	
	/**
	 * Two newlines split the promo text from a final line made of the name and a map query. The
	 * name runs straight into the query with no space, and the query ends in latitude,longitude,
	 * for example 40.7,-74.0.
	 */
	public String getTextForMail(){
		return "Stop searching! I know the perfect spot for a great diner: " + mRestaurant.getName()+" . " +
				"Go check it out:  https://www.facebook.com/"+mRestaurant.getFacebookId()+" . Want to " +
				"stay up to date on recommended restaurants by your friends? " +
				"Download the My Favorite Restaurant app for free and find recommendations based on your current location. " +
				"IOS: https://itunes.apple.com/US/app/id943586017, Android: https://play.google.com/store/apps/details?id=com.zalrevan.restaurant\n\n"+
				mRestaurant.getName()+"http://maps.google.com/?q="+mRestaurant.getLatitude()+","+mRestaurant.getLongitude();
	}

}
