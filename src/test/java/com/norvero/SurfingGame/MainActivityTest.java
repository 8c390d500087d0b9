/*
 * Runs MainActivity under Robolectric and checks its effects through shadows and through the log
 * lines that the library imitations write under the tags BillingStore, Platform, Flurry and Unity.
 * start() runs the whole launch and then drains the main looper, and each test calls idle() after
 * any action whose work is posted to the main thread, because before that nothing has happened
 * yet. The static paid flag of BillingStore outlives a test, so the purchase test resets it in a
 * finally block.
 */
package com.norvero.SurfingGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.vending.billing.BillingStore;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * Kept so that a test can drive later lifecycle steps itself, as the analytics test does with
	 * stop().
	 */
	private ActivityController<MainActivity> controller;

	private MainActivity start()
	{
		// setup() runs create, start, resume and makes the activity visible; the following idle()
		// runs whatever those steps posted.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller.get();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static long logged(String tag, String text)
	{
		// Matches by substring, so the count for "Purchase" includes both the success and the
		// failure messages.
		return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(text)).count();
	}

	private static Object service(String name)
	{
		return RuntimeEnvironment.getApplication().getSystemService(name);
	}

	private View cover(MainActivity activity)
	{
		// Relies on the loading cover being the last child added to the content view.
		ViewGroup content = activity.findViewById(android.R.id.content);
		return content.getChildAt(content.getChildCount() - 1);
	}

	@Test
	public void startRunsOnCreateWhole()
	{
		// Read before the launch; the tolerance of 2 seconds absorbs the time the launch takes.
		long now = System.currentTimeMillis() / 1000;
		MainActivity activity = start();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_TIME_TICK)));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue(activity.internalIsFulScreenSmallReady());
		// Server time is expected to be machine seconds plus the local zone offset: in GMT+2, for
		// example, that adds 7200.
		assertEquals(now + DGlobalPrefences.GetTimeZoneOffsetSecond(), activity.internalGetServerTime(), 2);
		// Exactly one connect log naming hotsail_499 shows that the store was connected once, with
		// that id among its products.
		assertEquals(1, logged("BillingStore", "hotsail_499"));
		assertTrue(cover(activity) instanceof RelativeLayout);
		assertEquals(View.VISIBLE, cover(activity).getVisibility());
	}

	@Test
	public void loadingCoverIsHidden()
	{
		MainActivity activity = start();
		activity.internalHideFakeLoading();
		idle();
		assertEquals(View.GONE, cover(activity).getVisibility());
	}

	@Test
	public void deviceInfoIsTheRunningDevices()
	{
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 3L << 30 is 3221225472 bytes, and getPhoneMemory must report 3072, that is, the byte
		// count shifted right by 20.
		memory.availMem = 3L << 30;
		shadowOf((ActivityManager) service(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		MainActivity activity = start();
		assertEquals(Build.VERSION.SDK_INT, activity.getAPILevel());
		assertEquals(3072, activity.getPhoneMemory());
		assertEquals(Build.MODEL, activity.getModel());
		assertTrue(activity.CheckNetworkAccess());
		// With no active network, the access check must turn false.
		shadowOf((ConnectivityManager) service(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(activity.CheckNetworkAccess());
	}

	@Test
	public void analyticsGetEventsAndSessions()
	{
		MainActivity activity = start();
		activity.flurryLogEvent("race_start");
		activity.flurryLogEventMap("level", "wave", "7");
		// The session start comes from the onStart that setup ran, and stop() supplies the session
		// end.
		controller.stop();
		assertEquals(1, logged("Flurry", "race_start"));
		// The key and value become a one-entry map, which the Flurry imitation prints as {wave=7}.
		assertEquals(1, logged("Flurry", "level {wave=7}"));
		assertEquals(1, logged("Flurry", "session start"));
		assertEquals(1, logged("Flurry", "session end"));
	}

	private void buy(MainActivity activity, String id)
	{
		activity.internalBilling(id);
		idle();
		// The store's Intent is captured, answered as the purchase screen would answer, and fed
		// back under the same request code.
		Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		Instrumentation.ActivityResult answer = BillingStore.answer(screen);
		shadowOf(activity).receiveResult(screen, answer.getResultCode(), answer.getResultData());
	}

	@Test
	public void purchasesTellTheGameTheStoresAnswer()
	{
		MainActivity activity = start();
		// paid is false by default, so the answer is RESULT_USER_CANCELED and the game hears of a
		// failure.
		buy(activity, "coin_499");
		assertEquals(1, logged("Unity", "Platform.PurchaseFailedFromAndroid(coin_499)"));
		BillingStore.setPaid(true);
		try
		{
			// With paid set, gold_999 succeeds only because it is among the products passed to
			// connect; coin_1 is not, so it gets response 4 and fails anyway.
			buy(activity, "gold_999");
			assertEquals(1, logged("Unity", "Platform.PurchaseSuccessFromAndroid(gold_999)"));
			buy(activity, "coin_1");
			assertEquals(1, logged("Unity", "Platform.PurchaseFailedFromAndroid(coin_1)"));
		}
		finally
		{
			// Resetting the static flag keeps later purchases, in this or other tests, unpaid.
			BillingStore.setPaid(false);
		}
		// Request code 7 is not the purchase code, so the count stays at 3: coin_499, gold_999 and
		// coin_1.
		activity.onActivityResult(7, android.app.Activity.RESULT_OK, new Intent());
		assertEquals(3, logged("Unity", "Purchase"));
	}

	private static void back(MainActivity activity)
	{
		// A whole press is sent, down then up, and the looper is drained so that any posted
		// reaction runs.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void adsReachThePlatformUnlessAdsFree()
	{
		MainActivity activity = start();
		assertEquals(-1, activity.internalGetTimeLeft());
		activity.internalShowFeatureView();
		activity.internalHideFeatureView();
		activity.internalMoreGames();
		activity.internalShowFullScreenSmall();
		idle();
		// The Platform handler logs each message as its code followed by its obj, so the feature
		// view message must carry Gravity.BOTTOM | CENTER_HORIZONTAL, which is 81.
		assertEquals(1, logged("Platform", "message 5 " + Var.FEATURE_VIEW_RECT_BOTTOM_CENTER));
		assertEquals(1, logged("Platform", "message 6"));
		assertEquals(1, logged("Platform", "message 2"));
		// The Platform imitation sets its showing flag only on message codes 9 or 17, so showing
		// the small full screen must post one of them.
		assertTrue(activity.internalIsFullScreenSmallShowing());
		activity.internalHideFullScreenSmall();
		idle();
		assertFalse(activity.internalIsFullScreenSmallShowing());
		// Hiding posts code 16, which clears the flag and calls the close listener that the
		// activity turns into this Unity message.
		assertEquals(1, logged("Unity", "Platform.HideFullScreenSmallFromAndroid"));

		activity.internalShowFullScreenExitSmall();
		idle();
		assertTrue(activity.internalIsFullScreenSmallShowing());
		// While the exit ad shows, back closes the ad instead of finishing; the count is above 1
		// because the earlier hide already logged once.
		back(activity);
		assertFalse(activity.internalIsFullScreenSmallShowing());
		assertTrue(logged("Unity", "Platform.HideFullScreenSmallFromAndroid") > 1);
		assertFalse(activity.isFinishing());

		// Once ads are off, readiness reports false and none of the three show calls posts
		// anything, so the feature view count stays at 1 and back now finishes the activity.
		activity.setAdsFree(true);
		assertFalse(activity.internalIsFulScreenSmallReady());
		activity.internalShowFeatureView();
		activity.internalShowFullScreenSmall();
		activity.internalShowFullScreenExitSmall();
		idle();
		assertFalse(activity.internalIsFullScreenSmallShowing());
		assertEquals(1, logged("Platform", "message 5"));
		back(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void switchesAreReadBackAtTheNextStart()
	{
		MainActivity first = start();
		assertFalse(first.internalIsAdsFree());
		assertTrue(first.isNotificationOn());
		first.setAdsFree(true);
		first.setNotificationStatus(false);
		// A second launch in the same application reads the preferences that the first activity
		// wrote.
		MainActivity second = start();
		assertTrue(second.internalIsAdsFree());
		assertFalse(second.isNotificationOn());
	}

	@Test
	public void dailyBonusCountsByServerDay()
	{
		MainActivity activity = start();
		assertEquals(System.currentTimeMillis() / 1000, activity.internalGetSystemTime(), 2);
		// In the bonus imitation's days (time / 86400) this is day 20000; with no saved day the
		// first claim stores a count of 1, and the day count drops from its default of 2 to 0.
		DGlobalPrefences.serverTime = 20000 * 86400L + 3600;
		activity.internalSetBonusCount();
		assertEquals(0, activity.internalGetBonusCount());
		assertEquals(1, activity.internalGetBonusAlreadyGet());
		activity.internalSetBonusCount();
		assertEquals(1, activity.internalGetBonusAlreadyGet());
		// On the next day the count is 1, and claiming again continues the streak, so the count
		// reaches 2.
		DGlobalPrefences.serverTime += 86400;
		assertEquals(1, activity.internalGetBonusCount());
		activity.internalSetBonusCount();
		assertEquals(2, activity.internalGetBonusAlreadyGet());
		// After a gap of two days the streak is not continued, and the next claim restarts it at
		// 1.
		DGlobalPrefences.serverTime += 2 * 86400;
		assertEquals(2, activity.internalGetBonusCount());
		activity.internalSetBonusCount();
		assertEquals(1, activity.internalGetBonusAlreadyGet());
	}

	@Test
	public void remindersAreSetForDays1To7AndFire()
	{
		// Fixes the zone for both todayZero and the alarm times; it stays the JVM default for
		// later tests.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
		MainActivity activity = start();
		activity.setNotificationAlarm();
		// A second call must replace the first call's alarms, because only 3 alarms are scheduled
		// in the end.
		activity.setNotificationAlarm();
		List<ScheduledAlarm> alarms = shadowOf((AlarmManager) service(Context.ALARM_SERVICE)).getScheduledAlarms();
		assertEquals(3, alarms.size());
		long[] days = {1, 3, 7};
		for (int i = 0; i < 3; i++)
		{
			// Each alarm must fall days[i] days after today's midnight, at some time between 19:00
			// and 19:54; the alarms carry ids 0, 2 and 4.
			long later = alarms.get(i).getTriggerAtMs() - MyReceiver.todayZero() - days[i] * 86400000L;
			assertTrue(later >= 19 * 3600000L && later <= 19 * 3600000L + 54 * 60000L);
			assertEquals(2 * i, shadowOf(alarms.get(i).operation).getSavedIntent().getIntExtra("id", -1));
		}
		NotificationManager notifications = (NotificationManager) service(Context.NOTIFICATION_SERVICE);
		// The alarm with id 2 must show text[2].
		new MyReceiver().onReceive(activity, shadowOf(alarms.get(1).operation).getSavedIntent());
		assertEquals(MyReceiver.text[2], shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText());
		// Id 9 gets a fixed text, posted under notification id 9.
		new MyReceiver().onReceive(activity, new Intent().putExtra("id", 9));
		assertEquals("Hey racer, the limited time offer is coming to an end!",
				shadowOf(shadowOf(notifications).getNotification(9)).getContentText());

		activity.setNotificationStatus(false);
		activity.setNotificationAlarm();
		// Zero scheduled alarms shows that the three set earlier were cancelled as well as none
		// being added.
		assertEquals(0, shadowOf((AlarmManager) service(Context.ALARM_SERVICE)).getScheduledAlarms().size());
	}

	@Test
	public void ratingAsksForTheMarketPage()
	{
		MainActivity activity = start();
		activity.internalRating();
		idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("market://details?id=com.norvero.SurfingGame"), intent.getData());
	}

	private Intent shared(MainActivity activity, String path)
	{
		// The started activity is a chooser, and the actual share Intent rides in its
		// EXTRA_INTENT.
		activity.shareImage(path, "Wow! ", 4200);
		return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void sharingSendsTheImageOrTheText() throws Exception
	{
		MainActivity activity = start();
		File image = File.createTempFile("score", ".png");
		Intent share = shared(activity, image.getPath());
		assertEquals("image/png", share.getType());
		assertEquals(Uri.fromFile(image), share.getParcelableExtra(Intent.EXTRA_STREAM));
		image.delete();
		// Once the file is deleted, both an empty path and the path of the missing file must fall
		// back to a text share.
		for (String path : new String[] { "", image.getPath() })
		{
			share = shared(activity, path);
			assertEquals("text/plain", share.getType());
			assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Wow! \"Surfing Game\""));
			assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("best score is 4200"));
		}
	}

	@Test
	public void toastsShowTheText()
	{
		MainActivity activity = start();
		activity.showToastLong("Long wave");
		idle();
		assertEquals("Long wave", ShadowToast.getTextOfLatestToast());
		// The long and short calls must differ in duration, not only in text.
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		activity.showToastShort("Short wave");
		idle();
		assertEquals("Short wave", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}
}
