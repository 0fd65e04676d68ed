package com.android.billingclient.api;

// Stand-in for Google Play Billing's BillingResult (com.android.billingclient.api, 3.x API; the
// library is not served): the response code of one answer of BillingClient (0 OK, 1 the buyer
// cancelled, 4 item unavailable, 7 already owned, 8 not owned, -1 service disconnected).

public class BillingResult
{
	private final int responseCode;

	BillingResult(int responseCode)
	{
		this.responseCode = responseCode;
	}

	public int getResponseCode()
	{
		return responseCode;
	}
}
