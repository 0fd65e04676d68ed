package com.android.billingclient.api;

// Stand-in for Google Play Billing's SkuDetailsResponseListener (com.android.billingclient.api,
// 3.x API; the library is not served).

import java.util.List;

public interface SkuDetailsResponseListener
{
	void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
