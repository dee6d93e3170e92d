/*
 * Shows a camera's system and app version numbers and checks a server for newer ones. onCreate
 * shows a spinner, reads the camera id, arms a five-second timeout that closes the spinner, and
 * binds to BridgeService, which is asked for the camera's system data once connected. Values
 * handed to CallBack_CameraStatusParams are posted to handler, which marks the data as received,
 * closes the spinner and fills both text views. The check-update button, gated by parts of the
 * local system version, runs getNetSystemData on a new thread; it parses the server reply and,
 * through updateHandler, offers a firmware or app upgrade via NativeCaller.
 */
package object.vivt.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import vstc2.nativecaller.NativeCaller;

public class OthersSettingActivity extends Activity implements View.OnClickListener {
	/**
	 * Holds "noinfo" until the camera reports, so getIsH264 finds one part, returns -1, and the
	 * update button does nothing before data arrives.
	 */
	private String LocalSysver = "noinfo";
	private String LocalAppver;
	private String NetSysver;
	private String NetAppver;
	/**
	 * download_server and the two file paths are filled by getNetSystemData and read by the
	 * upgrade dialogs in updateHandler.
	 */
	private String download_server;
	private String filePath_sys;
	private String filePath_app;
	private String oemID;
	private String did;
	private String language;
	/**
	 * Only handler sets this to true; the timeout runnable checks it so the spinner is dismissed
	 * there only when no data came.
	 */
	private boolean isGetSysData = false;
	private TextView tvsysver, tvappver;
	private Button back, checkUpdate;
	private BridgeService bridgeService;
	/**
	 * showProgressDialog replaces this with a new dialog each time, so later dismiss calls reach
	 * only the latest one.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Milliseconds before runnable runs; the HTTP connect timeout in getNetSystemData is a
	 * separate 3000 ms.
	 */
	private final int TIMEOUT = 5000;
	private final int GetDatasuccess = 1;
	private ServiceConnection conn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
		}

		// getData has already set did in onCreate before binding, so the request here names the
		// right camera.
		public void onServiceConnected(ComponentName name, IBinder service) {
			BridgeService.ControllerBinder myBinder = (BridgeService.ControllerBinder) service;
			bridgeService = myBinder.getBridgeService();
			bridgeService.getCameraSystemData(OthersSettingActivity.this, did,
					13);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_others);
		language = Locale.getDefault().getCountry();
		// The spinner is shown first, and getData runs before bindService so that did is known
		// when the connection callback asks for data.
		showProgressDialog();
		initView();
		getData();
		handler.postDelayed(runnable, TIMEOUT);
		Intent service = new Intent(OthersSettingActivity.this,
				BridgeService.class);
		bindService(service, conn, Service.BIND_AUTO_CREATE);
	}

	private void initView() {
		tvsysver = (TextView) findViewById(R.id.sysver);
		tvappver = (TextView) findViewById(R.id.appver);
		checkUpdate = (Button) findViewById(R.id.btn_checkupdate);
		back = (Button) findViewById(R.id.back);
		checkUpdate.setOnClickListener(this);
		back.setOnClickListener(this);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.top);
		Bitmap _bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.top_bg);
		BitmapDrawable _dwb = new BitmapDrawable(_bmp);
		_dwb.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		_dwb.setDither(true);
		layout.setBackgroundDrawable(_dwb);
	}

	private void showProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.others_status));
		progressDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending timeout keeps runnable from touching the dialog after destruction,
		// and unbinding pairs with the bind in onCreate.
		handler.removeCallbacks(runnable);
		unbindService(conn);
	}

	@Override
	protected void onPause() {
		// The exit animation is set before super.onPause.
		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		super.onPause();
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (!isGetSysData) {
				isGetSysData = false;
				progressDialog.dismiss();
			}
		}
	};

	private void getData() {
		Intent intent = getIntent();
		did = intent.getStringExtra("cameraid");
		Log.i("info", "language:" + language);
	}

	/**
	 * A null or empty oemid becomes an empty string, so the update URL never carries "null"; the
	 * message hands the view updates to handler.
	 */
	public void CallBack_CameraStatusParams(String sysver, String appver,
			String oemid) {
		Log.i("info", "callback" + sysver + "==appver" + appver + "oemid"
				+ oemid);
		LocalAppver = appver;
		LocalSysver = sysver;
		oemID = oemid;
		if (oemID == null || oemID.equals("")) {
			oemID = "";
		}
		handler.sendEmptyMessage(GetDatasuccess);
	}

	private int checkversion() {
		int sysverversion = 0;
		String[] temp = LocalSysver.split("\\.");
		String last = null;
		for (int i = 0; i < temp.length; i++) {
			System.out.println(temp[i]);
			last = temp[3];
		}
		sysverversion = Integer.parseInt(last);
		return sysverversion;

	}

	private int getIsH264() {
		int ish264 = -1;
		String[] temp = LocalSysver.split("\\.");
		if (temp.length < 3) {
			return ish264;
		}
		String last = null;
		for (int i = 0; i < temp.length; i++) {
			System.out.println(temp[i]);
			last = temp[2];
		}
		ish264 = Integer.parseInt(last);
		return ish264 == 64 ? 1 : ish264 == 0 ? 0 : -1;
	}

	/**
	 * Created with the activity on the main thread, so messages from CallBack_CameraStatusParams
	 * update the views on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GetDatasuccess:
				isGetSysData = true;
				progressDialog.dismiss();
				tvsysver.setText(LocalSysver);
				tvappver.setText(LocalAppver);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A message of 1 offers a system upgrade using filePath_sys and type 0, and 2 offers an app
	 * upgrade using filePath_app and type 1; the negative button only closes the dialog.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Log.i("info", "did:" + did + "download_server:"
						+ download_server + "filePath_sys:" + filePath_sys);
				new AlertDialog.Builder(OthersSettingActivity.this)
						.setTitle(R.string.others_alertdialog_title)
						.setCancelable(false)
						.setNegativeButton(R.string.str_noupdate,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								})
						.setPositiveButton(R.string.str_update,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										NativeCaller.UpgradeFirmware(did,
												download_server, filePath_sys,
												0);
										Toast.makeText(
												getApplicationContext(),
												getApplicationContext()
														.getResources()
														.getText(
																R.string.others_updateing),
												Toast.LENGTH_LONG).show();
									}
								}).show();
				break;
			case 2:
				new AlertDialog.Builder(OthersSettingActivity.this)
						.setTitle(R.string.others_alertdialog_title_ui)
						.setCancelable(false)
						.setNegativeButton(R.string.str_noupdate,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								})
						.setPositiveButton(R.string.str_update,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										NativeCaller.UpgradeFirmware(did,
												download_server, filePath_app,
												1);
										Toast.makeText(
												getApplicationContext(),
												getApplicationContext()
														.getResources()
														.getText(
																R.string.others_updateing_ui),
												Toast.LENGTH_LONG).show();
									}
								}).show();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_checkupdate:
			if (getIsH264() == 1) {
				if (checkversion() < 193) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.others_lastversion),
							Toast.LENGTH_LONG).show();
				} else {
					showProgressDialog();
					getNetSystemData getdata = new getNetSystemData();
					new Thread(getdata).start();
				}
			} else if (getIsH264() == 0) {
				if (checkversion() < 160) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.others_lastversion),
							Toast.LENGTH_LONG).show();
				} else {
					showProgressDialog();
					getNetSystemData getdata = new getNetSystemData();
					new Thread(getdata).start();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on its own thread because Android does not allow network calls on the main thread.
	 */
	class getNetSystemData implements Runnable {
		public void run() {
			HttpURLConnection http = null;
			try {
				// The country code is appended directly after the oemid value: an empty oemid with
				// country "US" gives "oemid=US".
				String updateURL = "http://firmware.example/checkfirmware.asp?sysver="
						+ LocalSysver
						+ "&appver="
						+ LocalAppver
						+ "&oemid=" + oemID + "" + language;
				URL url = new URL(updateURL);
				http = (HttpURLConnection) url
						.openConnection();
				http.setRequestMethod("GET");
				http.setConnectTimeout(3000);
				// Any status other than 200 skips parsing, and finally still closes the spinner
				// and disconnects.
				if (http.getResponseCode() == 200) {
					progressDialog.dismiss();
					InputStream is = http.getInputStream();
					// Reads up to 102400 bytes; the loop stops when the buffer is full or the
					// stream ends, so a longer reply is cut off.
					byte buff[] = new byte[1024 * 100];
					int len = 0, n;
					while (len < buff.length
							&& (n = is.read(buff, len, buff.length - len)) != -1) {
						len += n;
					}
					is.close();
					String str = new String(buff, 0, len);
					// Splitting on single spaces and joining again removes every space, so the tag
					// searches do not depend on spacing.
					String[] ss = str.split(" ");
					StringBuffer checkfirmwareString = new StringBuffer();
					for (int i = 0; i < ss.length; i++) {
						checkfirmwareString.append(ss[i]);

					}
					String checkString = checkfirmwareString.toString();
					// sysString runs from "<sys>" to just before "</sys>", and appString does the
					// same for "<app>", so each later search looks inside one section only.
					int startsys = checkString.indexOf("<sys>");
					int endsys = checkString.indexOf("</sys>");
					String sysString = checkString.substring(startsys, endsys);
					Log.i("info", "??" + sysString);
					int startapp = checkString.indexOf("<app>");
					int endapp = checkString.indexOf("</app>");
					String appString = checkString.substring(startapp, endapp);
					Log.i("info", "??" + sysString);

					int startdownload_server = sysString
							.indexOf("<download_server>");
					int enddownload_server = sysString
							.indexOf("</download_server>");
					String download_server_temp = sysString.substring(
							startdownload_server, enddownload_server);
					// 17 is the length of "<download_server>", so this drops the opening tag and
					// keeps the value.
					download_server = download_server_temp.substring(17);
					Log.i("info", "download_server:" + download_server);
					int startdownload_file = sysString.indexOf("<download_file>");
					int enddownload_file = sysString.indexOf("</download_file>");
					String download_file_temp = sysString.substring(
							startdownload_file, enddownload_file);
					// 15 is the length of "<download_file>", so only the file path remains.
					filePath_sys = download_file_temp.substring(15);
					Log.i("info", "download_file_sys:" + filePath_sys);

					int startdownload_file_app = appString
							.indexOf("<download_file>");
					int enddownload_file_app = appString
							.indexOf("</download_file>");
					String download_file_temp_app = appString.substring(
							startdownload_file_app, enddownload_file_app);
					filePath_app = download_file_temp_app.substring(15);
					Log.i("info", "download_file_app:" + filePath_app);
					int startver = sysString.indexOf("<ver>");
					int endver = sysString.indexOf("</ver>");
					String verString = sysString.substring(startver, endver);
					// 5 is the length of "<ver>", so only the version string remains.
					String sysverString = verString.substring(5);
					Log.i("info", "sysverString:" + sysverString);
					int startver_app = appString.indexOf("<ver>");
					int endver_app = appString.indexOf("</ver>");
					String appverString = appString.substring(startver_app,
							endver_app).substring(5);
					Log.i("info", "appverString:" + appverString);

					String LocalsysverEnd = null;
					// Only the fourth dot-separated part of each version is compared, the same
					// part checkversion reads.
					String[] temp = LocalSysver.split("\\.");
					for (int i = 0; i < temp.length; i++) {
						System.out.println(temp[i]);
						LocalsysverEnd = temp[3];
					}
					Log.i("info", "===" + LocalsysverEnd + "---------"
							+ LocalsysverEnd);
					String NetSysVer = null;
					String[] temp2 = sysverString.split("\\.");
					for (int j = 0; j < temp2.length; j++) {
						System.out.println(temp2[j]);
						NetSysVer = temp2[3];
					}
					Log.i("info", "" + NetSysVer);
					int intNetSysVer = Integer.parseInt(NetSysVer);
					int intLocalSysVer = Integer.parseInt(LocalsysverEnd);

					String NetAppVer = null;
					String[] temp_app = appverString.split("\\.");
					for (int j = 0; j < temp_app.length; j++) {
						System.out.println(temp_app[j]);
						NetAppVer = temp_app[3];
					}
					Log.i("info", "NetAppver:" + NetAppVer);

					String LocalAppVerEnd = null;
					String[] temp_localApp = LocalAppver.split("\\.");

					for (int i = 0; i < temp_localApp.length; i++) {
						System.out.println(temp_localApp[i]);
						LocalAppVerEnd = temp_localApp[3];
					}
					Log.i("info", "LocalAppVerEnd:" + LocalAppVerEnd);
					int intNetAppver = Integer.parseInt(NetAppVer);
					int intLocalAppver = Integer.parseInt(LocalAppVerEnd);

					// Versions are compared for difference, not order: a different system part
					// offers firmware first, and the app part is checked only when the system
					// parts match. A server part of 200 against a local 195 sends message 1.
					if (intNetSysVer != intLocalSysVer) {
						updateHandler.sendEmptyMessage(1);
					} else if (intNetAppver != intLocalAppver) {
						updateHandler.sendEmptyMessage(2);
					} else {
						// Toasts need a looper, so show this one on the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										getString(R.string.others_sysverisnew),
										Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs after success and after caught I/O errors alike, so the spinner closes
				// either way.
				progressDialog.dismiss();
				if (http != null) {
					http.disconnect();
				}
			}
		}
	}
}
