/*
 * Entry screen that shows an error alert when the Vitamio library check fails, and otherwise hands
 * off to Radio.
 */
package com.sysalin.app.radio;

import android.content.Intent;
import android.os.Bundle;

import io.vov.vitamio.LibsChecker;

import unnamed.Utils;

public class MainActivity extends StaticActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		if (!LibsChecker.checkVitamioLibs(this)){
			Utils.showAlert(this, getString(R.string.alert), getString(R.string.error_libs));
		} else {
			// Finishing first keeps this screen out of the back stack, so Back from Radio does not
			// return here.
			finish();
			Intent i = new Intent().setClass(this, Radio.class);
			startActivity(i);
			overridePendingTransition(0, 0);
		}
	}
}
