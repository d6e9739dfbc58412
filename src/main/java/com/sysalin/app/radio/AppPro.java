/*
 * Activates the pro account by SMS. The button opens the messaging app with an activation text
 * carrying the IMEI, then waits up to 30 seconds behind a progress dialog for a reply relayed as a
 * broadcast. smsReceiver parses the relayed body: a SUCCESS reply stores ADS_FLAG 0 and SMS_DATE
 * in default shared preferences and lets OK close the screen. SmsWaitTimer reports an error if no
 * body has arrived when time runs out. The receiver is registered only between onResume and
 * onPause.
 */
package com.sysalin.app.radio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.PhoneUtils;
import unnamed.Utils;

public class AppPro extends Activity {
	Button proButton;
	TextView noteText;
	Activity activity;
	private CountDownTimer smsWaitTimer;
	private ProgressDialog progressDialog;
	private IntentFilter intentFilter;
	private String smsBody = "";
	private String smsStatus = "";
	private String smsDate = "";
	private String resultMessage = "";
	private final String successKeyword = "SUCCESS";
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.app_pro);
		this.activity = this;
		initCountDown();

		// This intent is required in order to receive SMS that main receiver
		// receipt
		this.intentFilter = new IntentFilter();
		this.intentFilter.addAction("SMS_RECEIVED_ACTION");

		noteText = (TextView) findViewById(R.id.custom_about_note);
		String noteTextString = PreferenceManager.getDefaultSharedPreferences(
				activity).getString("ADS_ADCOMMENT",
				activity.getString(R.string.note_default));
		noteText.setText(noteTextString);

		proButton = (Button) findViewById(R.id.app_pro);
		proButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ADS_FLAG defaults to 1 here, so a device with nothing stored is treated as not
				// yet activated and sends the SMS. Once a success reply has written 0, the button
				// only shows the success toast.
				SharedPreferences appSetting = PreferenceManager
						.getDefaultSharedPreferences(activity);
				// Kich hoat tai khoan bang sms
				if (appSetting.getInt("ADS_FLAG", 1) == 1) {
					final String message = activity
							.getString(R.string.account_confirm_message);
					sendActivationSms();
				} else {
					Toast.makeText(activity, R.string.active_status_success,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	protected void onResume() {
		registerReceiver(smsReceiver, intentFilter);
		super.onResume();
	}

	protected void onPause() {
		unregisterReceiver(smsReceiver);
		super.onPause();
	}

	private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			try {
				// The relayed text comes from the sms_body extra. A missing extras bundle is
				// caught, leaving smsBody with its previous value.
				Bundle extras = intent.getExtras();
				AppPro.this.smsBody = extras.getString("sms_body");
			} catch (Exception e) {
				e.printStackTrace();
			}
			resultMessage = activity.getResources().getString(
					R.string.active_fail);
			if (!Utils.isEmpty(smsBody)) {
				try {
					// The body must split on # into exactly two parts, status then date. For
					// example, Success#x gives status SUCCESS after upper-casing and stores x as
					// SMS_DATE, while a#b#c has three parts and keeps the failure message.
					String[] smsInfo = smsBody.split("#");
					String smsTemp = smsBody;
					if (smsInfo.length == 2) {
						smsStatus = smsInfo[0].trim();
						smsDate = smsInfo[1].trim();
						if (smsStatus.toUpperCase().equals(successKeyword)) {
							// Set the preferences
							final SharedPreferences sharedPreferences = PreferenceManager
									.getDefaultSharedPreferences(activity);
							sharedPreferences.edit()
									.putInt("ADS_FLAG", 0).commit();
							sharedPreferences.edit()
							.putString("SMS_DATE", smsDate)
							.commit();
							resultMessage = activity.getResources().getString(
									R.string.active_success);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Cancelling the timer and calling onFinish directly runs its dismissal at once.
				// smsBody is not empty on this path, so onFinish shows no timeout error.
				smsWaitTimer.cancel();
				smsWaitTimer.onFinish();
				progressDialog.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(
						activity.getResources().getString(
								R.string.active_infomation))
						.setMessage(resultMessage)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int i) {
										dialog.dismiss();
										// OK closes the screen only when the last parsed status
										// was a success, so a failed activation can be retried
										// from the same screen.
										if(smsStatus.toUpperCase().equals(successKeyword))
										{
										activity.finish();
										}
									}
								});
				builder.show();
			}
		}
	};

	/**
	 * Count down for smsSend result
	 */
	private void initCountDown() {
		this.smsWaitTimer = new SmsWaitTimer();
	}

	/**
	 * Send sms for account activation
	 */
	public final void sendActivationSms() {
		try {
			SharedPreferences appSetting = PreferenceManager
					.getDefaultSharedPreferences(activity);
			// The SMS goes to SMS_NUMBER, or else the number_sms resource. Its text is
			// SMS_CONTENT, or else the syntax resource, followed by a space and the IMEI. The
			// exit_on_sent extra and the mms-sms type ask the messaging app to prefill the message
			// and return after sending.
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);
			smsIntent.putExtra(
					"address",
					appSetting.getString("SMS_NUMBER", activity
							.getResources().getString(R.string.number_sms)));
			String syntax = activity.getResources().getString(R.string.syntax);
			String imei = PhoneUtils.getIMEICode(activity);
			String message = appSetting.getString("SMS_CONTENT", syntax);
			message += " " + imei;
			smsIntent.putExtra("sms_body", message);
			smsIntent.putExtra("exit_on_sent", true);
			smsIntent.setType("vnd.android-dir/mms-sms");
			// The timer and dialog start only after startActivity returns, so if launching the
			// messaging app throws, the catch prints the error and no wait begins.
			activity.startActivity(smsIntent);
			// start count down
			this.smsWaitTimer.start();
			// show progress dialog
			this.createWaitDialog().show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Create the progress dialog shown while waiting for the reply SMS
	 * 
	 * @return ProgressDialog
	 */
	private ProgressDialog createWaitDialog() {
		progressDialog = new ProgressDialog(activity);
		ProgressDialog dialog = null;
		try {
			progressDialog.setMessage(getResources().getString(
					R.string.account_please_wait));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			dialog = progressDialog;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dialog;

	}

	/**
	 * 
	 * Count Down Class
	 */
	private final class SmsWaitTimer extends CountDownTimer {
		public SmsWaitTimer() {
			// 30000 ms with 1000 ms ticks, so onFinish fires after 30 seconds unless the timer is
			// cancelled first.
			super(30000L, 1000L);
		}

		public void onFinish() {
			// Acts only while the wait dialog is still showing, so a late finish after the dialog
			// is gone has no effect.
			if (AppPro.this.progressDialog.isShowing()) {
				AppPro.this.progressDialog.dismiss();
				// Truong hop khong nhan dc sms phan hoi
				if (Utils.isEmpty(smsBody)) {
					Utils.showMessage(activity,
							getResources().getString(R.string.account_sms_error));
				}
			}
		}

		public void onTick(long millisUntilFinished) {
			String tick = millisUntilFinished / 1000 + "";
		}
	}
}
