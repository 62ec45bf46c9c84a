/*
 * Checks push registration and delivery against a local PushServer that the app reaches through
 * the tpns.url property. setUp stores a gateway in the database; opening the main screen then
 * registers the push token and maps the stored devices. After that, ThreadTPNS runs are called
 * directly on the test thread to map, unmap and queue a refused unmapping. push() hands a message
 * to PushListenerService and returns notification 1, which the other tests open or expect to be
 * absent.
 */
package com.lormeto.SmartHome.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.lormeto.SmartHome.Waits;
import com.lormeto.SmartHome.activity.ActivityDevicesMain_Gi;
import com.lormeto.SmartHome.activity.devicelist.gateway.Activity_Gateway_List;
import com.lormeto.SmartHome.activity.devicelist.gateway.Activity_Gateway_Sensor_List;
import com.lormeto.SmartHome.db.DatabaseManager;
import com.tutk.SmartHome.dev.ClassCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private static final String GW = "STANDINGATEWAY000000001", CAM = "STANDINCAMERA0000000001";
	private PushServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// a registration left running by an earlier test would reach this server with that test's devices
		Waits.until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ThreadTPNS));
		server = new PushServer();
		// Set before any registration starts, so the requests below go to this server's url.
		System.setProperty("tpns.url", server.url());
		new DatabaseManager(app).addSmartDevBase(GW, ClassCode.TUTKGateway, "", "Home", "888888", 0, null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void registersTokenAndDevicesThenUnregisters() {
		// The gateway's interval preference, INTERVAL_5_MIN, is what the server receives as "300".
		app.getSharedPreferences("Interval", Context.MODE_PRIVATE).edit().putInt(GW, ThreadTPNS.INTERVAL_5_MIN).commit();
		Activity main = Robolectric.buildActivity(ActivityDevicesMain_Gi.class).setup().get();
		// Registration runs on another thread, so the wait covers both the token and the server's
		// mapping for it.
		Waits.until(() -> DatabaseManager.s_GCM_token != null && server.mappings.containsKey(DatabaseManager.s_GCM_token));
		String token = DatabaseManager.s_GCM_token;
		assertEquals(token, server.clients.get(token).get("token"));
		assertEquals("com.lormeto.SmartHome", server.clients.get(token).get("appid"));
		assertEquals("300", server.mappings.get(token).get(GW));

		// run() on the test thread, so the server holds the mapping when the next line reads it;
		// the camera has no interval stored and maps as "0".
		new ThreadTPNS(main, ThreadTPNS.TYPE_MAPPING, CAM).run();
		assertEquals("0", server.mappings.get(token).get(CAM));
		assertEquals("{dev_name} {event_type}", server.formats.get(token));
		new ThreadTPNS(main, ThreadTPNS.TYPE_UNMAPPING, GW).run();
		assertFalse(server.mappings.get(token).containsKey(GW));
		// an unmapping the server refuses is kept for later
		new ThreadTPNS(main, ThreadTPNS.TYPE_UNMAPPING, GW).run();
		Cursor c = new DatabaseManager(app).getReadableDatabase().rawQuery("SELECT uid FROM remove_list", null);
		assertTrue(c.moveToFirst());
		assertEquals(GW, c.getString(0));
		c.close();
	}

	private Notification push(String uid, String alert) {
		Bundle data = new Bundle();
		data.putString("uid", uid);
		data.putString("alert", alert);
		Robolectric.setupService(PushListenerService.class).onMessageReceived(new RemoteMessage(data));
		// Notification id 1, or null when nothing was posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	@Test
	public void pushShowsNotificationAndTapOpensTheGatewaysList() {
		Notification n = push(GW, "Door%20opened");
		// The alert arrives URL-encoded and is shown decoded.
		assertEquals("Door opened", n.extras.getString(Notification.EXTRA_TEXT));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		// The tap intent leads through the main screen and the gateway list to the sensor list of
		// the pushed gateway.
		Activity main = Robolectric.buildActivity(ActivityDevicesMain_Gi.class, tap).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Activity_Gateway_List.class.getName(), next.getComponent().getClassName());
		Activity list = Robolectric.buildActivity(Activity_Gateway_List.class, next).setup().get();
		Intent sensors = shadowOf(list).getNextStartedActivity();
		assertEquals(Activity_Gateway_Sensor_List.class.getName(), sensors.getComponent().getClassName());
		assertEquals(GW, sensors.getStringExtra("dev_uid"));
	}

	@Test
	public void mutedDeviceGetsNoNotification() {
		// An interval value of 6 stored for the gateway silences its pushes.
		app.getSharedPreferences("Interval", Context.MODE_PRIVATE).edit().putInt(GW, 6).commit();
		assertNull(push(GW, "Door"));
	}
}
