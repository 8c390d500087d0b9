/*
 * Starts a store purchase for a product id and reports the outcome to the Unity object "Platform"
 * as a success or failure message carrying that id. coinSkus must be assigned before createBilling
 * connects the store. callBilling then needs that store, and it records the id that
 * handleActivityResult later reports, so results are matched to ids only through that one field.
 */
package com.norvero.SurfingGame;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.BillingStore;
import com.unity3d.player.UnityPlayer;

public class PurchaseHelper
{
	// The request code of the store's purchase screen, kept apart from other activity results.
	private static final int REQUEST_PURCHASE = 10001;
	
	private MainActivity activity;
	private BillingStore store;
	private String purchasingId;
	
	public String[] coinSkus;
	
	public PurchaseHelper(MainActivity activity)
	{
		this.activity = activity;
	}
	
	public void createBilling()
	{
		// coinSkus is read once here, and callBilling throws a NullPointerException until this has
		// run.
		store = BillingStore.connect(activity, coinSkus);
	}
	
	public void callBilling(String id)
	{
		LogUtils.purchase("buy " + id);
		// The store's result carries no id that this class reads, so the id reported is always the
		// latest one set here.
		purchasingId = id;
		activity.startActivityForResult(store.getBuyIntent(id), REQUEST_PURCHASE);
	}
	
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returning false tells the caller this result belongs to some other request; the test's
		// onActivityResult with code 7 produces no Unity message this way.
		if (requestCode != REQUEST_PURCHASE)
			return false;
		// A missing data Intent is treated as the player cancelling.
		int response = data == null ? BillingStore.RESULT_USER_CANCELED
				: data.getIntExtra(BillingStore.RESPONSE_CODE, BillingStore.RESULT_USER_CANCELED);
		// Both codes must agree: for example, an activity RESULT_OK with response 4 (item
		// unavailable) still counts as failed.
		boolean paid = resultCode == Activity.RESULT_OK && response == BillingStore.RESULT_OK;
		LogUtils.purchase(purchasingId + (paid ? " paid" : " failed, response " + response));
		UnityPlayer.UnitySendMessage("Platform", paid ? "PurchaseSuccessFromAndroid" : "PurchaseFailedFromAndroid", purchasingId);
		return true;
	}
	
	public void onDestroy()
	{
		if (store != null)
			store.disconnect();
	}
}
