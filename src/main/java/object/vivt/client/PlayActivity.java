/*
 * Reads the camera id, name and stream type from its starting intent, shows the name and starts
 * that camera's stream through NativeCaller. The id is kept so that onDestroy stops the same
 * stream.
 */
package object.vivt.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import vstc2.nativecaller.NativeCaller;

// The camera's live view.
public class PlayActivity extends Activity {
	private String did;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.play);
		Intent intent = getIntent();
		did = intent.getStringExtra("cameraid");
		((TextView) findViewById(R.id.play_camname)).setText(intent.getStringExtra("camera_name"));
		// A missing stream_type extra starts stream type 0.
		NativeCaller.StartLiveStream(did, intent.getIntExtra("stream_type", 0));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NativeCaller.StopLiveStream(did);
	}
}
