/*
 * Stand-in for the camera maker's native P2P library and the camera behind it, a device that these machines lack.
 * A camera answers the status request (param type 13) from the JVM system properties camera.<did>.sysver,
 * camera.<did>.appver and camera.<did>.oemid; a camera without them does not answer, as an unreachable one doesn't.
 * As the native library does, it hands the answer to the registered callback context by the method's name.
 * The live streams and the firmware orders are kept per camera id, so that what the app ordered can be read.
 */
package vstc2.nativecaller;

import java.util.HashMap;
import java.util.Map;

public class NativeCaller {
	public static final Map<String, Integer> liveStreams = new HashMap<String, Integer>();
	public static final Map<String, String> firmwareOrders = new HashMap<String, String>();
	private static Object callbackContext;

	public static void SetCallbackContext(Object context) {
		callbackContext = context;
	}

	public static int GetParam(String did, int paramType) {
		String sysver = System.getProperty("camera." + did + ".sysver");
		if (paramType != 13 || sysver == null || callbackContext == null) {
			return 0;
		}
		try {
			callbackContext.getClass()
					.getMethod("CallBack_CameraStatusParams", String.class, String.class, String.class, String.class)
					.invoke(callbackContext, did, sysver, System.getProperty("camera." + did + ".appver"),
							System.getProperty("camera." + did + ".oemid"));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return 1;
	}

	public static int StartLiveStream(String did, int streamType) {
		liveStreams.put(did, streamType);
		return 1;
	}

	public static int StopLiveStream(String did) {
		liveStreams.remove(did);
		return 1;
	}

	public static int UpgradeFirmware(String did, String server, String file, int type) {
		firmwareOrders.put(did, server + " " + file + " " + type);
		return 1;
	}
}
