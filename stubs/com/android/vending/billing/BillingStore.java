package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Google Play's in-app billing, which no registry here serves: it gives the purchase
 * screen's Intent for a product, and answer() stands for what that screen sends back. A purchase
 * is unpaid (the player cancelled) unless a test's own call to setPaid says otherwise, and a
 * product that connect was not handed is unavailable.
 */
public class BillingStore
{
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_ITEM_UNAVAILABLE = 4;
	private static final String TAG = "BillingStore";
	private static boolean paid;
	private final List<String> products;

	private BillingStore(String[] products)
	{
		this.products = Arrays.asList(products);
	}

	public static BillingStore connect(Context context, String[] products)
	{
		Log.i(TAG, "connected, products " + Arrays.toString(products));
		return new BillingStore(products);
	}

	public void disconnect()
	{
		Log.i(TAG, "disconnected");
	}

	public Intent getBuyIntent(String productId)
	{
		return new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", productId)
				.putExtra("available", products.contains(productId));
	}

	public static Instrumentation.ActivityResult answer(Intent buyIntent)
	{
		int code = !buyIntent.getBooleanExtra("available", false) ? RESULT_ITEM_UNAVAILABLE
				: paid ? RESULT_OK : RESULT_USER_CANCELED;
		return new Instrumentation.ActivityResult(code == RESULT_OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
				new Intent().putExtra(RESPONSE_CODE, code));
	}

	public static void setPaid(boolean value)
	{
		paid = value;
	}
}
