/*
 * Robolectric tests of the alarm log screen against a database seeded before each test. They check
 * that a camera's log lists its newest thirty entries and trims older rows from the database, that
 * a new intent switches cameras, and that an empty log shows the no-log view. They also check that
 * tapping an entry opens the live view, which starts and stops the stream.
 */
package object.vivt.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import object.p2pipcam.utils.DatabaseUtil;
import vstc2.nativecaller.NativeCaller;

@RunWith(RobolectricTestRunner.class)
public class AlarmLogActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void addAlarmLog() {
		// Opening through DatabaseUtil makes its helper create the alarmlog table, so the inserts
		// below have a table to write to.
		DatabaseUtil util = new DatabaseUtil(app);
		util.open();
		util.close();
		SQLiteDatabase db = app.openOrCreateDatabase("camera.db", 0, null);
		// Seeds 34 rows: i from 0 to 32 belong to CAM1 and i = 33 to CAM2, and only i = 32 carries
		// the content "Motion Alarm".
		for (int i = 0; i <= 33; i++) {
			ContentValues values = new ContentValues();
			values.put("did", i == 33 ? "CAM2" : "CAM1");
			values.put("content", i == 32 ? "Motion Alarm" : "Alarm " + i);
			// The seconds are zero-padded so that text order matches time order; without %02d, 9
			// would sort after 10.
			values.put("createtime", String.format("2026-12-01 10:00:%02d", i));
			db.insert("alarmlog", null, values);
		}
		db.close();
	}

	private AlarmLogActivity open(String did) {
		Intent intent = new Intent(app, AlarmLogActivity.class).putExtra("cameraid", did)
				.putExtra("camera_name", "Door").putExtra("camera_type", 1).putExtra("stream_type", 2);
		return Robolectric.buildActivity(AlarmLogActivity.class, intent).setup().get();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheNewestThirtyAndDeletesTheOlderOnes() {
		ListView list = open("CAM1").findViewById(R.id.listView1);
		assertEquals(View.VISIBLE, list.getVisibility());
		// CAM1 has 33 rows at seconds 00 to 32; the screen keeps the newest 30, seconds 32 down to
		// 03.
		assertEquals(30, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Door", text(first, R.id.alarm_camname));
		// The stored "Motion Alarm" content is expected to appear as the localized motionalarm
		// string, not as raw text.
		assertEquals(app.getString(R.string.motionalarm), text(first, R.id.alarm_content));
		assertEquals("2026-12-01 10:00:32", text(first, R.id.alarm_time));
		assertEquals("2026-12-01 10:00:03", text(list.getAdapter().getView(29, null, list), R.id.alarm_time));

		SQLiteDatabase db = app.openOrCreateDatabase("camera.db", 0, null);
		// Grouping by did confirms that the three oldest CAM1 rows, seconds 00 to 02, were deleted
		// while CAM2's single row was kept.
		Cursor cursor = db.rawQuery("select did, count(*), min(createtime) from alarmlog group by did order by did", null);
		assertTrue(cursor.moveToNext());
		assertEquals("CAM1 30 2026-12-01 10:00:03", cursor.getString(0) + " " + cursor.getInt(1) + " " + cursor.getString(2));
		assertTrue(cursor.moveToNext());
		assertEquals("CAM2 1", cursor.getString(0) + " " + cursor.getInt(1));
		cursor.close();
		db.close();
	}

	@Test
	public void aNewIntentLoadsTheOtherCamerasLog() {
		Intent intent = new Intent(app, AlarmLogActivity.class).putExtra("cameraid", "CAM1");
		ActivityController<AlarmLogActivity> controller = Robolectric.buildActivity(AlarmLogActivity.class, intent).setup();
		// The same activity instance receives CAM2, whose only row is at second 33.
		controller.newIntent(new Intent(intent).putExtra("cameraid", "CAM2"));
		ListView list = controller.get().findViewById(R.id.listView1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("2026-12-01 10:00:33", text(list.getAdapter().getView(0, null, list), R.id.alarm_time));
	}

	@Test
	public void withNoLogShowsNoLogAndBackCloses() {
		AlarmLogActivity activity = open("CAM9");
		assertEquals(View.GONE, activity.findViewById(R.id.listView1).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_log).getVisibility());
		activity.findViewById(R.id.back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tappingAnEntryOpensTheLiveView() {
		AlarmLogActivity activity = open("CAM1");
		shadowOf((ListView) activity.findViewById(R.id.listView1)).performItemClick(0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("CAM1", started.getStringExtra("cameraid"));
		assertEquals(1, started.getIntExtra("camera_type", 0));

		ActivityController<PlayActivity> play = Robolectric.buildActivity(PlayActivity.class, started).setup();
		assertEquals("Door", text(play.get().getWindow().getDecorView(), R.id.play_camname));
		// The stream_type of 2 given to the log screen reaches PlayActivity and is recorded under
		// the camera id; destroying the activity removes it.
		assertEquals(Integer.valueOf(2), NativeCaller.liveStreams.get("CAM1"));
		play.destroy();
		assertFalse(NativeCaller.liveStreams.containsKey("CAM1"));
	}
}
