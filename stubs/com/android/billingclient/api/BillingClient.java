package com.android.billingclient.api;

// Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api, 3.x API; the
// library is not served), with the Play Store's side: the products a run gives the store
// (addProduct, Play's product JSON with its "type" "inapp" or "subs") and the purchases of the
// device's account. It answers unpaid: a purchase flow ends as if the buyer left the Play screen
// without paying, and nothing is bought or listed, unless the run's own call pay(product id) made
// the next flow of that product paid. Answers reach the listeners on the main looper, as Play's do.

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient
{
	public static class Builder
	{
		private final Context context;
		private PurchasesUpdatedListener listener;
		private boolean pendingPurchases = false;

		private Builder(Context context)
		{
			this.context = context;
		}

		public Builder setListener(PurchasesUpdatedListener listener)
		{
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases()
		{
			pendingPurchases = true;
			return this;
		}

		public BillingClient build()
		{
			if (context == null)
				throw new IllegalArgumentException("Please provide a valid Context.");
			if (listener == null)
				throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
			if (!pendingPurchases)
				throw new IllegalArgumentException("Support for pending purchases must be enabled. Enable this by calling 'enablePendingPurchases()' on BillingClientBuilder.");
			return new BillingClient(listener);
		}
	}

	private static final int OK = 0, USER_CANCELED = 1, ITEM_UNAVAILABLE = 4, ITEM_ALREADY_OWNED = 7,
			ITEM_NOT_OWNED = 8, SERVICE_DISCONNECTED = -1;

	// the store: products by id, the account's purchases, the products whose next flow is paid
	private static final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
	private static final List<Purchase> owned = new ArrayList<Purchase>();
	private static final Set<String> paid = new HashSet<String>();
	private static final Random random = new Random();

	private final Handler main = new Handler(Looper.getMainLooper());
	private final PurchasesUpdatedListener listener;
	private volatile boolean ready = false;
	private volatile boolean ended = false;

	private BillingClient(PurchasesUpdatedListener listener)
	{
		this.listener = listener;
	}

	public static Builder newBuilder(Context context)
	{
		return new Builder(context);
	}

	// The store sells a product: Play's product JSON ("productId", "type", "title", "price"...).
	public static synchronized void addProduct(String json) throws JSONException
	{
		JSONObject product = new JSONObject(json);
		products.put(product.getString("productId"), product);
	}

	// The buyer pays in the next purchase flow of product productId.
	public static synchronized void pay(String productId)
	{
		paid.add(productId);
	}

	// An empty store: no products, no purchases, nothing to be paid.
	public static synchronized void clear()
	{
		products.clear();
		owned.clear();
		paid.clear();
	}

	public void startConnection(final BillingClientStateListener stateListener)
	{
		main.post(new Runnable()
		{
			public void run()
			{
				if (ended) return;
				ready = true;
				stateListener.onBillingSetupFinished(new BillingResult(OK));
			}
		});
	}

	public boolean isReady()
	{
		return ready && !ended;
	}

	public void endConnection()
	{
		ended = true;
		ready = false;
	}

	public Purchase.PurchasesResult queryPurchases(String skuType)
	{
		if (!isReady()) return new Purchase.PurchasesResult(SERVICE_DISCONNECTED, null);
		List<Purchase> list = new ArrayList<Purchase>();
		synchronized (BillingClient.class)
		{
			for (Purchase p : owned)
				if (p.type.equals(skuType)) list.add(p);
		}
		return new Purchase.PurchasesResult(OK, list);
	}

	public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener detailsListener)
	{
		main.post(new Runnable()
		{
			public void run()
			{
				if (!isReady())
				{
					detailsListener.onSkuDetailsResponse(new BillingResult(SERVICE_DISCONNECTED), null);
					return;
				}
				List<SkuDetails> list = new ArrayList<SkuDetails>();
				try
				{
					synchronized (BillingClient.class)
					{
						for (String id : params.skusList != null ? params.skusList : new ArrayList<String>())
						{
							JSONObject product = products.get(id);
							if (product != null && product.optString("type").equals(params.skuType))
								list.add(new SkuDetails(product.toString()));
						}
					}
				}
				catch (JSONException e)
				{
					throw new IllegalStateException(e);
				}
				detailsListener.onSkuDetailsResponse(new BillingResult(OK), list);
			}
		});
	}

	// Shows the Play screen for the product: the flow ends paid (a new purchase of the account) if
	// pay() was called for it, else unpaid, as if the buyer cancelled.
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
	{
		if (!isReady()) return new BillingResult(SERVICE_DISCONNECTED);
		final String id = params.skuDetails.getSku();
		final String type;
		synchronized (BillingClient.class)
		{
			if (!products.containsKey(id)) return new BillingResult(ITEM_UNAVAILABLE);
			for (Purchase p : owned)
				if (p.getSku().equals(id)) return new BillingResult(ITEM_ALREADY_OWNED);
			type = products.get(id).optString("type");
		}
		main.post(new Runnable()
		{
			public void run()
			{
				Purchase purchase = null;
				synchronized (BillingClient.class)
				{
					if (paid.remove(id))
					{
						String orderId = String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000), random.nextInt(10000),
								random.nextInt(10000), random.nextInt(100000));
						purchase = new Purchase(type, orderId, id, UUID.randomUUID().toString(), System.currentTimeMillis(),
								Purchase.PurchaseState.PURCHASED);
						owned.add(purchase);
					}
				}
				if (purchase == null)
					listener.onPurchasesUpdated(new BillingResult(USER_CANCELED), null);
				else
				{
					List<Purchase> list = new ArrayList<Purchase>();
					list.add(purchase);
					listener.onPurchasesUpdated(new BillingResult(OK), list);
				}
			}
		});
		return new BillingResult(OK);
	}

	public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener)
	{
		main.post(new Runnable()
		{
			public void run()
			{
				ackListener.onAcknowledgePurchaseResponse(new BillingResult(find(params.purchaseToken, null, false)));
			}
		});
	}

	public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener)
	{
		main.post(new Runnable()
		{
			public void run()
			{
				consumeListener.onConsumeResponse(new BillingResult(find(params.purchaseToken, "inapp", true)), params.purchaseToken);
			}
		});
	}

	// Acknowledges (consume false) or consumes the account's purchase with token purchaseToken, of
	// type type (null any): a response code.
	private int find(String purchaseToken, String type, boolean consume)
	{
		if (!isReady()) return SERVICE_DISCONNECTED;
		synchronized (BillingClient.class)
		{
			for (Purchase p : owned)
			{
				if (!p.getPurchaseToken().equals(purchaseToken) || (type != null && !p.type.equals(type))) continue;
				if (consume) owned.remove(p);
				else p.acknowledged = true;
				return OK;
			}
		}
		return ITEM_NOT_OWNED;
	}
}
