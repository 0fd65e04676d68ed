package com.android.billingclient.api;

// Stand-in for Google Play Billing's BillingFlowParams (com.android.billingclient.api, 3.x API;
// the library is not served): the product a purchase flow sells.

public class BillingFlowParams
{
	public static class Builder
	{
		private SkuDetails skuDetails;

		public Builder setSkuDetails(SkuDetails skuDetails)
		{
			this.skuDetails = skuDetails;
			return this;
		}

		public BillingFlowParams build()
		{
			return new BillingFlowParams(skuDetails);
		}
	}

	final SkuDetails skuDetails;

	private BillingFlowParams(SkuDetails skuDetails)
	{
		this.skuDetails = skuDetails;
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}
}
