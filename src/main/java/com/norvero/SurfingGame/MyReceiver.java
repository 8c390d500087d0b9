/*
 * Schedules three reminder alarms, each between 19:00 and 19:54 one, three and seven days after
 * today's local midnight. Each delivered alarm becomes a notification that opens MainActivity. add
 * chooses the message set, and cancelAll removes both shown notifications and pending alarms. Both
 * build intents with the same action and request codes 1 to 3, which is what lets the cancel
 * match.
 */
package com.norvero.SurfingGame;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class MyReceiver extends BroadcastReceiver {
	/**
	 * Even indices are bonus-pending reminders and odd ones their alternatives; alarm 2 uses index
	 * 2 or 3.
	 */
	public static String[] text = new String[]{ 
		"Do not forget to take daily bonus!",
		"Hi buddy, how about a sufing race?",
		"Do not forget to take daily bonus!",
		"Hi buddy, how about a sufing race?",
		"Come on! Do not leave us!",
		"Come on! Do not leave us!"
	};
	
	
	static int[] days = new int[]{
		0,1,3,7
	};
	
	public static void add(Context context, boolean bonusPending)
	{
		try{
			
			Random rnd = new Random();
			
			long time = MyReceiver.todayZero();
			
			//Get the AlarmManager service
			AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			for(int i = 1; i < MyReceiver.days.length; i ++)
			{
				// One unit of 360,000 ms is six minutes, so 240 units make a day, 190 units is
				// 19:00, and 0 to 9 units are added at random. Day 3 with random 5 gives 915
				// units, which is 3 days and 19:30. The sum is computed as an int; offsets beyond
				// 24 days would overflow.
				long triggerTime = time + (MyReceiver.days[i] * 24 * 10 + 19 * 10 + rnd.nextInt(10)) * 3600 * 100;
				
				// Uses the same action and component as makePendingIntent. Extras are not compared
				// when PendingIntents are matched, so cancelAll finds this alarm by request code
				// i.
				Intent intent = new Intent(context, MyReceiver.class).setAction(MainActivity.class.getName());
				
				if(bonusPending == true)
				{
					intent.putExtra("id", (i-1) *2);
				}
				else
				{
					intent.putExtra("id", (i-1) *2 + 1);
				}
				
				// FLAG_UPDATE_CURRENT replaces the extras of an existing intent with the same
				// request code, so rescheduling updates the message id.
				alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerTime, PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT));
				
				Log.i("Notification ", "send notify id="+i+"  Notification Time : "+new Date(triggerTime));

			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void cancelAll(Context context)
	{
		
		try{
			NotificationManager notificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Also clears any reminder already on screen.
			notificationManager.cancelAll();
			
			AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			
			for(int i = 1; i < MyReceiver.days.length; i ++)
			{
				alarmMgr.cancel(MyReceiver.makePendingIntent(context, i, PendingIntent.FLAG_CANCEL_CURRENT));
				Log.i("Notification", "cancel notify id="+i);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static PendingIntent makePendingIntent(Context context, int i, int flag)
	{
		Intent intent = new Intent(context, MyReceiver.class).setAction(MainActivity.class.getName());
		intent.putExtra("id", i);
		return PendingIntent.getBroadcast(context, i, intent, flag);
	}
	
	//Get the today time zero
	static long todayZero() 
	{
		// Midnight in the device's default time zone.
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		return c.getTimeInMillis();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		
		PendingIntent pintent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		
		int id = intent.getIntExtra("id", 0);
		
		String app_name = context.getResources().getString(R.string.app_name);
		
		String notify = "Hey racer, the limited time offer is coming to an end!";
		
		// A missing or out-of-range id falls back to the offer text. The id also serves as the
		// notification id, so a repeated id replaces the earlier notification.
		if(id >= 0 && id < text.length)
			notify = text[id];
		
		builder
		.setSmallIcon(R.drawable.app_icon)
		.setContentIntent(pintent)
		.setContentTitle(app_name)
		.setContentText(notify);
		notificationMgr.notify(id , builder.build());
		
		Log.i("Notification", "onReceive" + notify);	
	}

}
