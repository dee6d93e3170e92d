/*
 * Robolectric tests of the camera settings screen, which reads the camera's versions and checks
 * for firmware updates. Each test binds BridgeService so that the screen's status request travels
 * through NativeCaller, whose answer comes from JVM system properties. The firmware test runs a
 * local FirmwareServer and routes HTTP to it through the proxy properties. Dialogs, toasts and the
 * recorded firmware orders show what the screen did.
 */
package object.vivt.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import firmware.FirmwareServer;
import vstc2.nativecaller.NativeCaller;

@RunWith(RobolectricTestRunner.class)
public class OthersSettingActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private OthersSettingActivity open(String did, String sysver, String appver) {
		return start(did, sysver, appver).get();
	}

	private ActivityController<OthersSettingActivity> start(String did, String sysver, String appver) {
		// With a null sysver no properties are set, so NativeCaller returns without calling back
		// and the request stays unanswered; CAM0 is used that way throughout.
		if (sysver != null) {
			System.setProperty("camera." + did + ".sysver", sysver);
			System.setProperty("camera." + did + ".appver", appver);
			System.setProperty("camera." + did + ".oemid", "OEM");
		}
		BridgeService service = Robolectric.setupService(BridgeService.class);
		Intent bind = new Intent(app, BridgeService.class);
		// Makes the activity's bindService deliver this service's binder, so the screen reaches
		// the same BridgeService that registered itself with NativeCaller in onCreate.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, BridgeService.class), service.onBind(bind));
		Intent intent = new Intent(app, OthersSettingActivity.class).putExtra("cameraid", did);
		ActivityController<OthersSettingActivity> controller = Robolectric.buildActivity(OthersSettingActivity.class, intent).setup();
		// Runs whatever the binding and the setup posted to the main looper before the test looks
		// at the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static String text(OthersSettingActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms for up to 5000 ms and idles the main looper each round; the final
		// assert fails if the condition never held.
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean()
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void showsTheCameraVersionsAndBackFinishes() {
		OthersSettingActivity activity = open("CAM1", "48.2.64.200", "1.0.0.5");
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("48.2.64.200", text(activity, R.id.sysver));
		assertEquals("1.0.0.5", text(activity, R.id.appver));
		activity.findViewById(R.id.back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anUnansweredRequestClosesTheProgressAfterFiveSeconds() {
		OthersSettingActivity activity = open("CAM0", null, null);
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(progress.isShowing());
		// Advancing the looper clock by five seconds fires the screen's timeout, which must close
		// the progress dialog while the fields are still empty.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(progress.isShowing());
		assertEquals("", text(activity, R.id.sysver));
		activity.findViewById(R.id.btn_checkupdate).performClick();
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingBeforeTheAnswerCancelsTheTimeout() {
		start("CAM0", null, null).pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// Nothing left scheduled shows that destroy removed the pending timeout.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	private void checkUpdate(String did, String sysver, String appver) {
		open(did, sysver, appver).findViewById(R.id.btn_checkupdate).performClick();
	}

	private void update(int title, String order, String did, int toast) throws InterruptedException {
		// Waits until the latest dialog is no longer the progress dialog, meaning the check's
		// answer has produced the offer.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// NativeCaller records the order as server, file and type joined by spaces.
		assertEquals(order, NativeCaller.firmwareOrders.get(did));
		assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firmwareCheckOffersTheNewerFirmware() throws Exception {
		FirmwareServer firmwareServer = new FirmwareServer(0);
		// Port 0 lets the system pick a free port; the proxy properties then send the app's fixed
		// firmware URL to this server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + firmwareServer.server.getAddress().getPort());
		try {
			checkUpdate("CAM2", "48.2.64.200", "1.0.0.5");
			// System version .200 is below .201, so the system update is offered and ordered with
			// type 0.
			update(R.string.others_alertdialog_title, "http://firmware.example/download/ sys-48.2.64.201.bin 0",
					"CAM2", R.string.others_updateing);
			checkUpdate("CAM3", "48.2.64.201", "1.0.0.4");
			update(R.string.others_alertdialog_title_ui, "http://firmware.example/download/ app-1.0.0.5.bin 1",
					"CAM3", R.string.others_updateing_ui);
			checkUpdate("CAM4", "48.2.64.201", "1.0.0.5");
			waitFor(() -> app.getString(R.string.others_sysverisnew).equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(3, firmwareServer.requests);

			for (String sysver : new String[] { "48.2.64.100", "48.2.0.159" }) {
				// Resetting makes the assertion see only this round's toast.
				ShadowToast.reset();
				checkUpdate("CAM5", sysver, "1.0.0.5");
				assertEquals(app.getString(R.string.others_lastversion), ShadowToast.getTextOfLatestToast());
			}
			// The count staying at three shows that these two versions got the last-version toast
			// without contacting the server.
			assertEquals(3, firmwareServer.requests);
		} finally {
			firmwareServer.server.stop(0);
			// Clearing the proxy host keeps later code from being routed to the stopped server.
			System.clearProperty("http.proxyHost");
		}
	}
}
