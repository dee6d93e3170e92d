/*
 * Checks that the local picture and video list opens for a camera, shows its loca_pic_vedio view
 * and finishes when its back control is clicked.
 */
package object.vivt.client;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalPicOrVedioListTest {
	@Test
	public void opensForTheCameraAndBackFinishes() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalPicOrVedioList.class)
				.putExtra("cameraid", "CAM1").putExtra("camera_name", "Door");
		// setup drives the activity through create, start and resume, so the layout is in place
		// before the lookups.
		LocalPicOrVedioList activity = Robolectric.buildActivity(LocalPicOrVedioList.class, intent).setup().get();
		assertNotNull(activity.findViewById(R.id.loca_pic_vedio));
		activity.findViewById(R.id.back).performClick();
		assertTrue(activity.isFinishing());
	}
}
