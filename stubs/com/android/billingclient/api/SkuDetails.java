package com.android.billingclient.api;

// Stand-in for Google Play Billing's SkuDetails (com.android.billingclient.api, 3.x API; the
// library is not served): a product's details, read from Play's product JSON ("productId",
// "title", "description", "price_amount_micros", "price", "price_currency_code",
// "introductoryPrice"). Three getters are reached under the library's obfuscated names, as
// PlayBillingHelper calls them: e() the price as shown (getPrice), c() the currency code
// (getPriceCurrencyCode), g() a further price (taken here as the introductory price).

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails
{
	private final String originalJson;
	private final JSONObject json;

	public SkuDetails(String jsonSkuDetails) throws JSONException
	{
		originalJson = jsonSkuDetails;
		json = new JSONObject(jsonSkuDetails);
	}

	public String getSku()
	{
		return json.optString("productId");
	}

	public String getTitle()
	{
		return json.optString("title");
	}

	public String getDescription()
	{
		return json.optString("description");
	}

	public long getPriceAmountMicros()
	{
		return json.optLong("price_amount_micros");
	}

	public String getOriginalJson()
	{
		return originalJson;
	}

	public String e()
	{
		return json.optString("price");
	}

	public String c()
	{
		return json.optString("price_currency_code");
	}

	public String g()
	{
		return json.optString("introductoryPrice");
	}
}
