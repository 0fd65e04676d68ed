package com.android.billingclient.api;

// Stand-in for Google Play Billing's PurchasesUpdatedListener (com.android.billingclient.api,
// 3.x API; the library is not served): told how a purchase flow ended.

import java.util.List;

public interface PurchasesUpdatedListener
{
	void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
