package com.android.billingclient.api;

// Stand-in for Google Play Billing's SkuDetailsParams (com.android.billingclient.api, 3.x API;
// the library is not served): which products a details query asks for, and of which type
// ("inapp" or "subs").

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams
{
	public static class Builder
	{
		private String skuType;
		private List<String> skusList;

		public Builder setType(String type)
		{
			skuType = type;
			return this;
		}

		public Builder setSkusList(List<String> skusList)
		{
			this.skusList = new ArrayList<String>(skusList);
			return this;
		}

		public SkuDetailsParams build()
		{
			return new SkuDetailsParams(skuType, skusList);
		}
	}

	final String skuType;
	final List<String> skusList;

	private SkuDetailsParams(String skuType, List<String> skusList)
	{
		this.skuType = skuType;
		this.skusList = skusList;
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}
}
