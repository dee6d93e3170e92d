/*
 * Reads the camera id and name from the starting intent and logs them, inflates the local picture
 * and video layout, and makes the back button close the screen.
 */
package object.vivt.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

public class LocalPicOrVedioList extends Activity {
	private List<String> groupList = null;
	private ListView mListView;
	private String strDID;
	private String cameraName;
	private Button back;
	private int wh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int w = getWindowManager().getDefaultDisplay().getWidth();
		int h = getWindowManager().getDefaultDisplay().getHeight();
		wh = w <= h ? w : h;
		// Window features such as no-title must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDataFromOther();
		setContentView(R.layout.local_pic_vedio);
		// The back button is looked up after setContentView so that initView can attach its
		// listener.
		back = (Button) findViewById(R.id.back);
		initView();
	}

	private void getDataFromOther() {
		Intent intent = getIntent();
		strDID = intent.getStringExtra("cameraid");
		cameraName = intent.getStringExtra("camera_name");
		Log.d("info", "strDID:" + strDID + " cameraName:" + cameraName);
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.loca_pic_vedio);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalPicOrVedioList.this.finish();
			}
		});

	}
}
