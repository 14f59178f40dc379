/*
 * Loads restaurant data off the main thread, then navigates. Its return value only signals
 * success: an empty list when all calls succeed, null when any of them throws. onPostExecute
 * branches on that and reads the real data back from the FavoriteRestaurantApplication statics.
 */
package com.zalrevan.restaurant.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.zalrevan.restaurant.R;
import com.zalrevan.restaurant.activity.NavigationActivity;
import com.zalrevan.restaurant.model.FavoriteRestaurantApplication;
import com.zalrevan.restaurant.model.Restaurant;
import com.zalrevan.restaurant.properties.FacebookPlace;
import com.zalrevan.restaurant.properties.ParseInformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads restaurant data for the given friends in the background, then opens NavigationActivity and
 * finishes the calling activity. When the loading fails, it says so instead.
 */
public class DataTask extends AsyncTask<Void, Void, List<Restaurant>>{

	List<String> friends;
	Context mContext;
	/**
	 * May be null; it is checked before every dismissal.
	 */
	ProgressDialog mProgressDialog;
	private static final String TAG = DataTask.class.getName();
	
	
	public DataTask(Context context,List<String> friends,ProgressDialog progressDialog) {
		this.mContext=context;
		this.friends=friends;
		mProgressDialog=progressDialog;

	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}


	@Override
	protected List<Restaurant> doInBackground(Void... params) {
		List<Restaurant> list=new ArrayList<Restaurant>();
		
		try {
			// Results are stored in FavoriteRestaurantApplication statics; the returned list is
			// empty, or null when the loading failed.
			FavoriteRestaurantApplication.setIsUserWithRestaurants(ParseInformation.isUserWithPlaces(friends));

			// The flag is stored first and then read back to choose a branch. Both branches load
			// the popular list. Only the branch for a user with restaurants queries
			// getUsersRestaurants with the friends list; otherwise an empty list is stored.
			if(!FavoriteRestaurantApplication.isIsUserWithRestaurants()){
				FavoriteRestaurantApplication.setRestaurantList(new ArrayList<Restaurant>());
				FavoriteRestaurantApplication.setPopularRestaurantList(ParseInformation.getMostPopularRestaurants(FavoriteRestaurantApplication.getCurrentUser(),FavoriteRestaurantApplication.getFriendsAllInfo()));
			}else{
				FavoriteRestaurantApplication.setPopularRestaurantList(ParseInformation.getMostPopularRestaurants(FavoriteRestaurantApplication.getCurrentUser(),FavoriteRestaurantApplication.getFriendsAllInfo()));
				FavoriteRestaurantApplication.setRestaurantList(ParseInformation.getUsersRestaurants(friends,FavoriteRestaurantApplication.getCurrentUser(),FavoriteRestaurantApplication.getFriendsAllInfo()));
			}

		} catch (Exception e) {
			// Statics already set before the failing call keep their new values.
			Log.e(TAG, e.toString());
			e.printStackTrace();
			return null;
		}

		return list;
	}
		
	@Override
	protected void onPostExecute(List<Restaurant> restaurantList) {
		
		// A failed load opens nothing: the dialog closes and the user is told.
		if (restaurantList == null) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			new AlertDialog.Builder(mContext).setTitle("Error").setMessage("Unable to get data")
					.setPositiveButton(R.string.button_ok, null).show();
			return;
		}
		// Sorts the stored list rather than the argument, which on this path is always empty.
		FacebookPlace.countDistanceAndSortPlaces(FavoriteRestaurantApplication.getRestaurantList());
		
		Log.w("SplashScreen", "Navigation activity start");
		Intent intentMain = new Intent(mContext,NavigationActivity.class);
		Log.e("SplashScreen","640 start activity");
		// The following finish() casts mContext to Activity, so a non-Activity context throws a
		// ClassCastException after NavigationActivity has already been started.
		mContext.startActivity(intentMain);
		((Activity)mContext).finish();
		
		
		// Errors from dismissing are logged, not thrown. The finally block clears the reference
		// either way, so the dialog is not touched again.
		try {

			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				
			}
		} catch (Exception e) {
			Log.e(TAG, "onPostExecute", e);
		} finally {
			mProgressDialog = null;
		}
	}

}
