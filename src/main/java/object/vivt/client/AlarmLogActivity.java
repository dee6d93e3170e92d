/*
 * Lists the stored alarm log of one camera, chosen by the "cameraid" extra, and opens live
 * playback of that camera when a row is tapped. onCreate builds the views and attaches an
 * AlarmLogAdapter, then getDataFromOther reads the camera extras and initData fills the adapter
 * from DatabaseUtil while trimming the stored log. Depending on whether the adapter ended up
 * empty, either the list or a "no log" label is shown. A new intent replaces the extras and
 * reloads the list.
 */
package object.vivt.client;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import object.p2pipcam.adapter.AlarmLogAdapter;
import object.p2pipcam.bean.AlarmLogBean;
import object.p2pipcam.utils.DatabaseUtil;

public class AlarmLogActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Received as an int extra but passed on to PlayActivity as a string.
	 */
	private int pos;
	private String did, camName;
	private int cameraType;
	private int streamType;
	
	private Button btnBack;
	private ListView listView;
	private TextView tvNoLog;
	/**
	 * Opened and closed around each load in initData rather than kept open.
	 */
	private DatabaseUtil dbUtil = null;
    private AlarmLogAdapter adapter;
    
	/**
	 * Views must be found before listeners and the adapter are attached, and the adapter must
	 * exist before getDataFromOther fills it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarmlog);
		
		findView();
		setListener();
		
		dbUtil = new DatabaseUtil(this);
		adapter = new AlarmLogAdapter(this);
		listView.setAdapter(adapter);
		// Every row starts the same PlayActivity with this activity's camera extras; the tapped
		// position is not used.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent in = new Intent(AlarmLogActivity.this, PlayActivity.class);
				in.putExtra("stream_type", streamType);
				in.putExtra("camera_name",camName);
				in.putExtra("cameraid", did);
				in.putExtra("camera_type", cameraType);
				in.putExtra("position",pos+"");
				startActivity(in);
			}
		});
		getDataFromOther();
		
		// If the query gave no rows, only the no-log label is visible.
		if (adapter.getCount()>0){
			listView.setVisibility(View.VISIBLE);
			tvNoLog.setVisibility(View.GONE);
		}else {
			listView.setVisibility(View.GONE);
			tvNoLog.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The extras are stored before initData runs, because it queries by did and labels each entry
	 * with camName.
	 */
	private void getDataFromOther() {
		Intent intent = getIntent();
		this.cameraType = intent.getIntExtra("camera_type", 0);
		this.streamType = intent.getIntExtra("stream_type", 0);
		this.did = intent.getStringExtra("cameraid");
		this.camName = intent.getStringExtra("camera_name");
		this.pos = intent.getIntExtra("position", 0);
		Log.i("info", "AlarmLogActivity:---name:"+camName+"did:"+did+"p2pMode:"+cameraType+"pos:"+pos+"!!!"+streamType);
		initData();
	}

	// Shows the first 30 alarm log entries and deletes the remaining ones from the database.
	private void initData() {
		
		// Clearing first keeps the entries from an earlier intent out of the list when onNewIntent
		// reloads.
		adapter.clearAllAlarmLog();
		dbUtil.open();
		Cursor cursor = dbUtil.queryAllAlarmLog(did);
		int camountPage = 30;
		int count=0;
		// With a null cursor the adapter stays empty, and the database is still closed below.
		if (cursor != null){
			while (cursor.moveToNext()) {
				count++;
				// Rows are kept in cursor order: with 45 rows, rows 1 to 30 become entries, and
				// rows 31 to 45 are deleted, logging 1 to 15.
				if(count<=camountPage){
					String createTime = cursor.getString(cursor.getColumnIndex("createtime"));
					String content = cursor.getString(cursor.getColumnIndex("content"));
					Log.d("tag", "createTime:"+createTime);
					AlarmLogBean bean = new AlarmLogBean();
					// The stored English text for motion alarms is replaced by its localized
					// string, and other contents are shown as stored.
					if(content.equals("Motion Alarm")){
			            content = (String) getText(R.string.motionalarm);
					}
					bean.setContent(content);
					bean.setCreatetime(createTime);
					bean.setCamName(camName);
					adapter.addAlarmLog(bean);
				}else{
					String createTime = cursor.getString(cursor.getColumnIndex("createtime"));
					dbUtil.delAlarmLog(did, createTime);
					Log.d("tag", (count-camountPage)+"");
				}
			}
			adapter.notifyDataSetChanged();
			cursor.close();
		}
		dbUtil.close();
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
	}

	private void findView() {
		btnBack = (Button) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.listView1);
		tvNoLog = (TextView) findViewById(R.id.no_log);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.linearLayout1);
		// The header background is the top_bg bitmap, tiled in both directions.
		Bitmap _bmp = BitmapFactory.decodeResource(getResources(),R.drawable.top_bg);
		BitmapDrawable _dwb = new BitmapDrawable(_bmp);
		_dwb.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		_dwb.setDither(true);
		layout.setBackgroundDrawable(_dwb);
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getDataFromOther read the new extras instead of the ones that started
		// the activity.
		setIntent(intent);
		getDataFromOther();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbUtil = null;
		adapter = null;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
}
