/*
 * Creates a LoadingDialog bound to the activity in onCreate and keeps it in a public field for
 * subclasses and tasks.
 */
package com.sysalin.app.radio;

import android.app.Activity;
import android.os.Bundle;

import unnamed.LoadingDialog;

public class StaticActivity extends Activity{

	public LoadingDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new LoadingDialog(this);
	}
	
}
