package com.android.billingclient.api;

// Stand-in for Google Play Billing's AcknowledgePurchaseParams (com.android.billingclient.api,
// 3.x API; the library is not served): the token of the purchase to acknowledge.

public class AcknowledgePurchaseParams
{
	public static class Builder
	{
		private String purchaseToken;

		public Builder setPurchaseToken(String purchaseToken)
		{
			this.purchaseToken = purchaseToken;
			return this;
		}

		public AcknowledgePurchaseParams build()
		{
			// This builds without a token, whereas Play Billing's builder throws.
			return new AcknowledgePurchaseParams(purchaseToken);
		}
	}

	final String purchaseToken;

	private AcknowledgePurchaseParams(String purchaseToken)
	{
		this.purchaseToken = purchaseToken;
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}
}
