package com.android.billingclient.api;

// Stand-in for Google Play Billing's Purchase (com.android.billingclient.api, 3.x API; the
// library is not served): one purchase of BillingClient's account, made by a paid purchase flow.
// It is acknowledged by acknowledgePurchase and gone once consumed.

import java.util.List;

public class Purchase
{
	/**
	 * The library's PurchaseState also has UNSPECIFIED_STATE (0), which this stub lacks.
	 */
	public interface PurchaseState
	{
		int PURCHASED = 1;
		int PENDING = 2;
	}

	public static class PurchasesResult
	{
		private final int responseCode;
		private final List<Purchase> purchasesList;

		PurchasesResult(int responseCode, List<Purchase> purchasesList)
		{
			this.responseCode = responseCode;
			this.purchasesList = purchasesList;
		}

		public int getResponseCode()
		{
			return responseCode;
		}

		public List<Purchase> getPurchasesList()
		{
			return purchasesList;
		}
	}

	final String type;
	private final String orderId;
	private final String sku;
	private final String purchaseToken;
	private final long purchaseTime;
	private final int purchaseState;
	volatile boolean acknowledged = false;

	Purchase(String type, String orderId, String sku, String purchaseToken, long purchaseTime, int purchaseState)
	{
		this.type = type;
		this.orderId = orderId;
		this.sku = sku;
		this.purchaseToken = purchaseToken;
		this.purchaseTime = purchaseTime;
		this.purchaseState = purchaseState;
	}

	public String getOrderId()
	{
		return orderId;
	}

	public String getSku()
	{
		return sku;
	}

	public String getPurchaseToken()
	{
		return purchaseToken;
	}

	public long getPurchaseTime()
	{
		return purchaseTime;
	}

	public int getPurchaseState()
	{
		return purchaseState;
	}

	public boolean isAcknowledged()
	{
		return acknowledged;
	}
}
