package com.android.billingclient.api;

// Stand-in for Google Play Billing's ConsumeParams (com.android.billingclient.api,
// 3.x API; the library is not served): the token of the purchase to consume.

public class ConsumeParams
{
	public static class Builder
	{
		private String purchaseToken;

		public Builder setPurchaseToken(String purchaseToken)
		{
			this.purchaseToken = purchaseToken;
			return this;
		}

		public ConsumeParams build()
		{
			return new ConsumeParams(purchaseToken);
		}
	}

	final String purchaseToken;

	private ConsumeParams(String purchaseToken)
	{
		this.purchaseToken = purchaseToken;
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}
}
