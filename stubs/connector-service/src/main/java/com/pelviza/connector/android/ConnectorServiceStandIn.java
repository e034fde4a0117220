/*
 * Stand-in for the connector service app (package com.pelviza.connector.android) that the Android
 * library talks to by broadcasts; it is not that app. Installed in Robolectric's package manager
 * with a version, it answers GET_DEVICE_ID with DEVICE_ID (extra device_id), GET_SERVICE_STATE with
 * SERVICE_STATE (extra state) and UPLOAD_FILE with UPLOAD_FILE_STATUS (extras path, status and
 * description), and keeps and prints every broadcast it gets. It can also send a device request
 * (DEVICE_REQUEST, extras target and data) and a state change (SERVICE_STATE_CHANGED).
 */
package com.pelviza.connector.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConnectorServiceStandIn extends BroadcastReceiver {

	public static final String PACKAGE = "com.pelviza.connector.android";

	private final Context service;
	private final String clientPackage;
	private final String deviceID;
	private boolean running;

	/** Every broadcast the service got, in order. */
	public final List<Intent> received = new ArrayList<Intent>();

	private ConnectorServiceStandIn(Context service, String clientPackage, String deviceID, boolean running) {
		this.service = service;
		this.clientPackage = clientPackage;
		this.deviceID = deviceID;
		this.running = running;
	}

	/**
	 * Installs the service app with the version, and starts taking the broadcasts of the
	 * application under test.
	 */
	public static ConnectorServiceStandIn install(Application application, String version, String deviceID,
			boolean running) throws PackageManager.NameNotFoundException {
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.versionName = version;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PACKAGE;
		shadowOf(application.getPackageManager()).installPackage(info);
		Context service = application.createPackageContext(PACKAGE, 0);
		ConnectorServiceStandIn standIn = new ConnectorServiceStandIn(service, application.getPackageName(), deviceID, running);
		IntentFilter filter = new IntentFilter();
		filter.addAction(PACKAGE + ".GET_DEVICE_ID");
		filter.addAction(PACKAGE + ".GET_SERVICE_STATE");
		filter.addAction(PACKAGE + ".UPLOAD_FILE");
		filter.addAction(PACKAGE + ".DEVICE_REQUEST_ANSWER");
		service.registerReceiver(standIn, filter, Context.RECEIVER_EXPORTED);
		return standIn;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		received.add(intent);
		System.out.println("[service] " + intent.getAction() + " " + intent.getExtras());
		String action = intent.getAction().substring(PACKAGE.length() + 1);
		if (action.equals("GET_DEVICE_ID")) {
			send(broadcast("DEVICE_ID").putExtra("device_id", deviceID));
		} else if (action.equals("GET_SERVICE_STATE")) {
			send(broadcast("SERVICE_STATE").putExtra("state", running));
		} else if (action.equals("UPLOAD_FILE")) {
			String localPath = intent.getStringExtra("path");
			boolean status = localPath == null || new File(localPath).isFile();
			send(broadcast("UPLOAD_FILE_STATUS").putExtra("path", intent.getStringExtra("name")).putExtra("status", status)
					.putExtra("description", status ? "File uploaded." : "File not found: " + localPath));
		}
	}

	/** Sends a device request for the target, as the cloud would ask for it. */
	public void sendDeviceRequest(String target, String data) {
		send(broadcast("DEVICE_REQUEST").putExtra("target", target).putExtra("data", data));
	}

	/** Changes the service's state and tells the application. */
	public void setRunning(boolean running) {
		this.running = running;
		send(broadcast("SERVICE_STATE_CHANGED").putExtra("state", running));
	}

	private static Intent broadcast(String action) {
		return new Intent(PACKAGE + "." + action);
	}

	private void send(Intent intent) {
		service.sendBroadcast(intent.setPackage(clientPackage));
	}
}
