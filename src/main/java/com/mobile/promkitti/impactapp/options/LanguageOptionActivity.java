/*
 * Lets the user choose English or Thai. changeLanguage stores the choice under "language" in the
 * private "ImpactApp" preferences, sets it as the default Locale and passes it to DataController.
 * The button handler then clears DataController's caches and resets MainActivity's tab-loaded
 * flags. On create, the stored value picks which checkmark is visible.
 */
package com.mobile.promkitti.impactapp.options;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.mobile.promkitti.impactapp.ImpactActivity;
import com.mobile.promkitti.impactapp.MainActivity;
import com.mobile.promkitti.impactapp.R;
import com.mobile.promkitti.impactapp.common.DataController;
import com.mobile.promkitti.impactapp.util.FlurryUtil;
import com.mobile.promkitti.impactapp.util.Utility;

import java.util.Locale;

public class LanguageOptionActivity extends ImpactActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before the findViewById calls below, or they return null.
		refresh();

		final SharedPreferences prefs = getSharedPreferences("ImpactApp", Context.MODE_PRIVATE);
		// Defaults to "th". Any value other than "en", including a missing key, shows the Thai
		// checkmark.
		String lang = prefs.getString("language", "th");
		Log.i("load language", lang);
		if ("en".equals(lang)) {
			// onCreate already runs on the UI thread, so runOnUiThread runs this at once, before
			// onCreate goes on.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					findViewById(R.id.languageEnglishChecker).setVisibility(View.VISIBLE);
					findViewById(R.id.languageThaiChecker).setVisibility(View.INVISIBLE);
				}
			});
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					findViewById(R.id.languageEnglishChecker).setVisibility(View.INVISIBLE);
					findViewById(R.id.languageThaiChecker).setVisibility(View.VISIBLE);
				}
			});
		}

		FlurryUtil.logEvent("Page: Language Option.");
		FlurryUtil.onPageView();
	}



	public void buttonListener(View view) {
		DataController dataController = DataController.getInstance();
		// The language is read before the switch, so the analytics event below fires only on a
		// real change.
		String currentLang = dataController.getLanguage();

		Log.i("current language", currentLang);

		switch (view.getId()) {
			case R.id.languageEnglishButton:
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						findViewById(R.id.languageEnglishChecker).setVisibility(View.VISIBLE);
						findViewById(R.id.languageThaiChecker).setVisibility(View.INVISIBLE);
					}
				});
				// The checkmark is updated before the locale changes.
				changeLanguage(new Locale("en"));

				// Cached data fetched in the old language is dropped, so it can be loaded again.
				dataController.clearCache();
				dataController.clearCalendarCache();
				dataController.clearAdCache();
				dataController.clearPromotionCache();

				// Resetting these flags marks each tab as not loaded, so they load again after the
				// switch.
				MainActivity.setEventTabLoaded(false);
				MainActivity.setCalendarTabLoaded(false);
				MainActivity.setSocialTabLoaded(false);
				MainActivity.setPromotionTabLoaded(false);

				// Example: the stored language is "th" and English is tapped, so the event is
				// logged. If it was already "en", caches are still cleared but no event is logged.
				if(!"en".equals(currentLang)) {
					FlurryUtil.logEvent("Lang switch to English.");
				}

				break;
			case R.id.languageThaiButton:
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						findViewById(R.id.languageEnglishChecker).setVisibility(View.INVISIBLE);
						findViewById(R.id.languageThaiChecker).setVisibility(View.VISIBLE);
					}
				});
				changeLanguage(new Locale("th"));
				dataController.clearCache();
				dataController.clearCalendarCache();
				dataController.clearAdCache();
				dataController.clearPromotionCache();
				MainActivity.setEventTabLoaded(false);
				MainActivity.setCalendarTabLoaded(false);
				MainActivity.setSocialTabLoaded(false);
				MainActivity.setPromotionTabLoaded(false);

				if(!"th".equals(currentLang)) {
					FlurryUtil.logEvent("Lang switch to Thai.");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Locale("en").getLanguage() gives "en". The same two-letter code goes into the Locale
	 * default, the preferences and DataController, so all three agree.
	 */
	private void changeLanguage(Locale locale) {
		Locale.setDefault(locale);
		SharedPreferences sharedPreferences = getSharedPreferences("ImpactApp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("language", locale.getLanguage());
		Log.i("change language to", locale.getLanguage());
		// commit() writes synchronously and returns a success flag, which is ignored here.
		editor.commit();
		DataController.getInstance().setLanguage(locale.getLanguage());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Sets the content view and fixes the background repeat on its root layout.
	 */
	private void refresh() {
		setContentView(R.layout.language_options);
		Utility.fixBackgroundRepeat(findViewById(R.id.languageOptionLayout));
	}
}
