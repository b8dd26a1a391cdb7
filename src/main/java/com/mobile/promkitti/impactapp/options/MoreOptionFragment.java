/*
 * The "More" menu: language, a feedback email, the website, directions to the venue, Facebook
 * login, recommend friends, and a reset of the stored preferences. Directions need fine location
 * permission. mapsButtonListener either asks for it, with the answer coming to
 * onRequestPermissionsResult, or goes straight to gotoMaps. Both paths record the permission state
 * in Constants before opening maps.
 */
package com.mobile.promkitti.impactapp.options;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.promkitti.impactapp.Constants;
import com.mobile.promkitti.impactapp.R;
import com.mobile.promkitti.impactapp.util.FlurryUtil;
import com.mobile.promkitti.impactapp.util.Utility;

public class MoreOptionFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.more_options, container, false);
		// Applied to the inflated view before it is returned, so the fix is in place when the
		// fragment first shows.
		Utility.fixBackgroundRepeat(view.findViewById(R.id.moreOptionLayout));
		return view;
	}

	public void languageButtonListener(View view) {
		Intent intent = new Intent(getActivity(), LanguageOptionActivity.class);
		startActivity(intent);
	}

	public void feedBackButtonListener(View view) {
		String[] to = {"appfeedback@venue.example"};
		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_EMAIL, to);

		email.putExtra(Intent.EXTRA_SUBJECT, "Feedback via IMPACT App");

		email.setType("plain/text");
		email.putExtra(Intent.EXTRA_TEXT, "\n\nSent from my Android");
		// Nothing opens where no app takes the mail.
		if (email.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivity(email);
		}

		// Logged even when no mail app took the intent and nothing opened.
		FlurryUtil.logEvent("More: Feedback launched.");
	}

	public void websiteButtonListener(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.venue.example/"));
		startActivity(intent);
		FlurryUtil.logEvent("More: IMPACT website launched.");
	}

	public void mapsButtonListener(View view) {
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
			!= PackageManager.PERMISSION_GRANTED) {
			// Request code 1. The result handler below reads only the first grant result and does
			// not check this code.
			requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
		} else {
			Constants.setLocationPermissionAllowed(true);
			gotoMaps();
		}
	}

	private void gotoMaps() {
		LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		// Asks only the GPS provider. The result is null when it has no fix, which leaves
		// startPoint empty and saddr blank in the URL.
		Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		String startPoint = "";
		if (lastKnownLocation != null) {
			// Example: latitude 13.7 and longitude 100.5 give "13.7,100.5".
			startPoint = lastKnownLocation.getLatitude() + "," + lastKnownLocation.getLongitude();
		}
		String endPoint = "IMPACT Muang Thong Thani @13.91249,100.547905";
		// The f=d query asks for directions from saddr to daddr, where daddr names the venue
		// followed by its coordinates.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d" + "&saddr=" + startPoint + "&daddr=" + endPoint));
		startActivity(intent);
		FlurryUtil.logEvent("More: Google Map launched.");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An interrupted request delivers empty results; treat it as denied
		if (grantResults.length == 0 || grantResults[0] < 0) {
			Log.i("IMPACT", "Permission DENIED");
			Constants.setLocationPermissionAllowed(false);
		} else {
			Log.i("IMPACT", "Permission Granted");
			Constants.setLocationPermissionAllowed(true);
			gotoMaps();
		}
	}

	public void facebookLoginButtonListener(View view) {
		Intent intent = new Intent(getActivity(), FacebookLoginOptionActivity.class);
		startActivity(intent);
	}

	public void recommendFriendsButtonListener(View view) {
		Intent intent = new Intent(getActivity(), RecommendFriendsOptionActivity.class);
		startActivity(intent);
	}

	/**
	 * Clears every key in "ImpactApp", including the stored language. LanguageOptionActivity then
	 * falls back to "th" the next time it loads.
	 */
	public void versionListener(View view) {
		SharedPreferences prefs = getActivity().getSharedPreferences("ImpactApp", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.clear();
		edit.commit();
		Log.i("IMPACTAPP", "reset shared preference.");
	}
}
