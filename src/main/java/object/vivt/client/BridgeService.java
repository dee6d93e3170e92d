package object.vivt.client;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import vstc2.nativecaller.NativeCaller;

// Carries the screens' requests to the cameras through NativeCaller, and the cameras' answers back to the screens.
public class BridgeService extends Service {
	private final ControllerBinder binder = new ControllerBinder();
	private OthersSettingActivity othersSettingActivity;

	public class ControllerBinder extends Binder {
		public BridgeService getBridgeService() {
			return BridgeService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		NativeCaller.SetCallbackContext(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void getCameraSystemData(OthersSettingActivity activity, String did, int paramType) {
		othersSettingActivity = activity;
		NativeCaller.GetParam(did, paramType);
	}

	// Called by NativeCaller with a camera's answer to the status request.
	public void CallBack_CameraStatusParams(String did, String sysver, String appver, String oemid) {
		if (othersSettingActivity != null) {
			othersSettingActivity.CallBack_CameraStatusParams(sysver, appver, oemid);
		}
	}
}
