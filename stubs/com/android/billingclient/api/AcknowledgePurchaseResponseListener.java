package com.android.billingclient.api;

// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener
// (com.android.billingclient.api, 3.x API; the library is not served).

public interface AcknowledgePurchaseResponseListener
{
	void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
