/*
 * Checks that the device has a network connection and a usable location mode, and when either is
 * missing builds an AlertDialog.Builder that explains the problem. The builder is stored in a
 * field and returned by getMyBuilderForLocation rather than shown here. Dialog text is held in the
 * title, text, ok and no fields, which the mode-specific methods fill before createDialog reads
 * them. The buttons finish the Activity, so the Context passed in must be an Activity.
 */
package com.zalrevan.restaurant.properties;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;

import com.zalrevan.restaurant.R;

public class LocationMode {

	private String title;
	private String text;
	private String ok;
	private String no;

	private int locationMode;
	private Context mContext;

	private Builder myBuilderForLocation;

	public LocationMode(Context mContext, Builder myBuilderForLocation) {
		this.mContext = mContext;
		this.myBuilderForLocation = myBuilderForLocation;
	}

	/**
	 * True only when a connection exists and checkLocationMode accepts the mode; with no
	 * connection, the location mode is not read.
	 */
	public boolean checkIfAllWorking() {
		boolean check = true;
		if (isInternetWorking()) {
			check = checkLocationMode();
		} else {
			showNoInternetDialog();
			check = false;
		}
		return check;
	}

	public boolean isInternetWorking() {
		ConnectionDetector cd = new ConnectionDetector(mContext);
		return cd.isConnectingToInternet();
	}

	public void showNoInternetDialog() {
		title = mContext.getString(R.string.title_internet_not_enable);
		text = mContext.getString(R.string.text_need_internet);
		ok = mContext.getString(R.string.button_ok);

		// A new builder replaces the one passed to the constructor; it has one button, which
		// closes the dialog and the Activity.
		myBuilderForLocation = new AlertDialog.Builder(mContext);
		myBuilderForLocation.setTitle(title);
		myBuilderForLocation.setMessage(text);

		myBuilderForLocation.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				((Activity) mContext).finish();
			}
		});
		myBuilderForLocation.create();
	}

	private boolean checkLocationMode() {
		boolean result = false;
		int locationMode = getLocationMode();
		// Off and sensors-only build a dialog and return false; battery saving, high accuracy and
		// any other value return true.
		switch (locationMode) {
		case Settings.Secure.LOCATION_MODE_OFF: {
			locationModeOff();
			break;
		}
		case Settings.Secure.LOCATION_MODE_SENSORS_ONLY: {
			locationModeSensory();
			break;
		}
		case Settings.Secure.LOCATION_MODE_BATTERY_SAVING: {
			result = true;
			break;
		}
		case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY: {
			result = true;
			break;
		}
		default: {
			result = true;
			break;
		}
		}
		return result;
	}

	public int getLocationMode() {
		// The result is also kept in the locationMode field, which isLocationModeSensory and
		// isLocationModeOff read, so call this first. If the setting is not found, the value stays
		// 0, which equals LOCATION_MODE_OFF and is handled as location off.
		locationMode = 0;
		try {
			locationMode = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
		return locationMode;
	}

	public boolean isLocationModeSensory() {
		return locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
	}

	public boolean isLocationModeOff() {
		return locationMode == Settings.Secure.LOCATION_MODE_OFF;
	}

	private void createDialog(android.content.DialogInterface.OnClickListener onClickListener) {

		myBuilderForLocation = new AlertDialog.Builder(mContext);
		myBuilderForLocation.setTitle(title);
		myBuilderForLocation.setMessage(text);

		// The negative button closes the dialog and finishes the Activity; the positive action
		// comes from the caller.
		myBuilderForLocation.setPositiveButton(ok, onClickListener).setNegativeButton(no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						((Activity) mContext).finish();
					}
				});

		myBuilderForLocation.create();

	}

	private void locationModeOff() {
		title = mContext.getString(R.string.title_location_disabled);
		text = mContext.getString(R.string.text_need_access_to_location);
		ok = mContext.getString(R.string.button_settings);
		no = mContext.getString(R.string.button_close);

		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Opens the system location settings before finishing the current Activity.
				mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				dialog.dismiss();
				((Activity) mContext).finish();
			}
		};

		createDialog(onClickListener);
	}

	private void locationModeSensory() {
		title = mContext.getString(R.string.title_accuracy_tips);
		text = mContext.getString(R.string.text_improve_high_accuracy);
		ok = mContext.getString(R.string.button_settings);
		no = mContext.getString(R.string.button_close);

		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				dialog.dismiss();
				((Activity) mContext).finish();
			}
		};

		createDialog(onClickListener);
	}

	public Builder getMyBuilderForLocation() {
		return myBuilderForLocation;
	}

}
