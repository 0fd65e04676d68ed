package com.android.billingclient.api;

// Stand-in for Google Play Billing's BillingClientStateListener (com.android.billingclient.api,
// 3.x API; the library is not served): told when BillingClient's connection to Play is set up.

public interface BillingClientStateListener
{
	void onBillingSetupFinished(BillingResult billingResult);

	void onBillingServiceDisconnected();
}
