package com.android.billingclient.api;

// Stand-in for Google Play Billing's ConsumeResponseListener (com.android.billingclient.api,
// 3.x API; the library is not served).

public interface ConsumeResponseListener
{
	void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
