/*
 * Wraps the Play Billing client in blocking calls for a worker thread: connect, wait for
 * readiness, query product details or owned purchases, launch a purchase, and acknowledge or
 * consume by token. Each asynchronous billing callback records its result, sets a done flag and
 * notifies a lock object. The calling thread polls that flag with one-second waits, so it stays
 * blocked until the callback arrives. Connection state is moved by the client listener callbacks
 * and by waitForConnection. Product JSON cached by querySkuDetails feeds purchase, and failures
 * return negative codes with their text kept for getLastError.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.os.Handler;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PlayBillingHelper implements BillingClientStateListener, PurchasesUpdatedListener
{
	/**
	 * NOT_INITIALIZED until startConnection builds a client, and again after disconnect; the
	 * listener callbacks and waitForConnection move it between CONNECTING, CONNECTED and
	 * DISCONNECTED.
	 */
	private enum ConnectionState
	{
		NOT_INITIALIZED,
		CONNECTING,
		CONNECTED,
		DISCONNECTED,
	}
	
	/**
	 * querySkuDetails sends IN_APP_PRODUCT as "inapp" and anything else as "subs"; queryPurchases
	 * sends SUBSCRIPTION as "subs" and anything else as "inapp".
	 */
	public enum ProductType
	{
		IN_APP_PRODUCT,
		SUBSCRIPTION,
	}

    /**
     * Text for the latest negative return, read through getLastError; later failures overwrite it,
     * and successes leave it unchanged.
     */
    private String lastError = "";
	/**
	 * Reason for the latest connection failure; waitForConnection hands it out on timeout, and
	 * startConnection presets it until a callback replaces it.
	 */
	private String statusMessage = "";
	private BillingClient billingClient = null;
	private ConnectionState connectionState = ConnectionState.NOT_INITIALIZED;
	/**
	 * Allows one automatic restart after a failed setup or a lost connection; it is cleared when
	 * used and set again by a successful setup or a new startConnection.
	 */
	private boolean autoReconnect = true;
	/**
	 * True only while waitForConnection is polling; the failure callbacks then restart the
	 * connection every time without spending autoReconnect.
	 */
	private boolean reconnecting = false;
	/**
	 * Maps a SKU id to the original JSON of its details; querySkuDetails fills it, purchase
	 * rebuilds SkuDetails from it, and startConnection replaces it with an empty table.
	 */
	Hashtable<String, String> skuDetailsCache = new Hashtable<String, String>();
	
	/**
	 * Cleared by purchase before launching the flow and set by onPurchasesUpdated; together with
	 * lock it wakes the purchase thread, which then reads lastPurchaseResult and lastPurchases.
	 */
	final AtomicBoolean purchasesUpdated = new AtomicBoolean(false);
    /**
     * Monitor for the purchase hand-off; the callback holds it while calling notify, as
     * Object.notify requires.
     */
    final Object lock = new Object();
    BillingResult lastPurchaseResult = null;
    List<Purchase> lastPurchases = null;

    /**
     * Maps a BillingClient response code to text; any code not listed gives an "Unknown error"
     * text with the number, so the result is never empty.
     */
    private static String responseCodeMessage(int code)
    {
    	switch (code)
    	{
    	case 0: return "Success";
    	case 1:	return "User pressed back or canceled a dialog.";
    	case 3:	return "Billing API version is not supported for the type requested.";
    	case 2:	return "Network connection is down.";
    	case 6:	return "Fatal error during the API action.";
    	case 7:	return "Failure to purchase since item is already owned.";
    	case 8:	return "Failure to consume since item is not owned.";
    	case 5:	return "Invalid arguments provided to the API.";
    	case -1:	return "Play Store service is not connected now - potentially transient state.";
		case -2: return "Requested feature is not supported by Play Store on the current device.";
		case 4: return "Requested product is not available for purchase.";
		case -3:	return "The request has reached the maximum timeout before Google Play responds.";
		}
    	return "Unknown error (" + CUtil.intToString(code) + ")!";
    }
    
    /**
     * Last of the three checks each billing job makes before using the client: the client must
     * report ready when asked on the UI handler.
     */
    private boolean isConnected(final Handler uiHandler)
    {
    	final AtomicBoolean ret = new AtomicBoolean(false);
        // isReady is read on the UI handler; the result is read after the call, so runOnUiThread
        // must wait here for the task.
        CUtil.runOnUiThread(true, uiHandler, new UiAction()
		{
			@Override
			public void run()
			{
				ret.set(billingClient.isReady());
			}
		});
        return ret.get();
    }

	/**
	 * The result and purchase list are stored before the flag is set, so the waiting purchase
	 * thread sees both once purchasesUpdated reads true. The notify only shortens the wait,
	 * because the waiter also wakes every second.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult responseCode, List<Purchase> purchases)
	{
	    lastPurchaseResult = responseCode;
	    lastPurchases = purchases;
	    purchasesUpdated.set(true);
	    synchronized (lock)
	    {
	        lock.notify();
	    }
	}

	/**
	 * A nonzero code stores its text and restarts the connection: every time while
	 * waitForConnection runs, otherwise once while autoReconnect is still set. Example: a first
	 * failure outside waitForConnection restarts and clears autoReconnect, and a second failure
	 * leaves the state DISCONNECTED.
	 */
	@Override
	public void onBillingSetupFinished(BillingResult billingResult)
    {
		if (billingResult.getResponseCode() == 0)
		{
			connectionState = ConnectionState.CONNECTED;
			autoReconnect = true; //Automatically reconnect when the connection drops
		}
		else
		{
			statusMessage = responseCodeMessage(billingResult.getResponseCode());
			connectionState = ConnectionState.DISCONNECTED;
			if (reconnecting)
			{
				connectionState = ConnectionState.CONNECTING;
				billingClient.startConnection(PlayBillingHelper.this);
			}
			else if (autoReconnect)
			{
		        connectionState = ConnectionState.CONNECTING;
		        autoReconnect = false;
		        billingClient.startConnection(PlayBillingHelper.this);
			}
		}
	}

	/**
	 * Uses the same restart rule as a failed setup; if the restarted connection succeeds,
	 * onBillingSetupFinished re-arms autoReconnect.
	 */
	@Override
	public void onBillingServiceDisconnected()
	{
		statusMessage = "Connection lost!";
        connectionState = ConnectionState.DISCONNECTED;
        if (reconnecting)
        {
        	connectionState = ConnectionState.CONNECTING;
        	billingClient.startConnection(PlayBillingHelper.this);
        }
    	else if (autoReconnect)
    	{
	        connectionState = ConnectionState.CONNECTING;
	        autoReconnect = false;
	        billingClient.startConnection(PlayBillingHelper.this);
    	}
	}
	
	/**
	 * Finds the purchase with the given token, searching subscriptions first and then in-app
	 * items, and acknowledges it if it is not yet acknowledged. Returns 0 when it is acknowledged
	 * now or already was, and -13 when not connected. Returns -1 when a query fails, the server
	 * rejects the acknowledge, or no purchase has the token.
	 */
	public int acknowledgePurchase(Handler uiHandler, final String purchaseToken)
	{
		// The same three guards open every billing job: the state must be exactly CONNECTED and
		// the client must also report ready, otherwise the job returns -13.
		if (connectionState == ConnectionState.NOT_INITIALIZED)
        {
            lastError = "Billing not initialized.\r\nCall Initialize() first!";
            return -13;
        }
		if (connectionState != ConnectionState.CONNECTED)
        {
            lastError = "Not connected to billing service!";
            return -13;
        }
		if (!isConnected(uiHandler))
        {
            lastError = "Not connected to billing service!";
            return -13;
        }
		
		// Pass 0 queries "subs" and pass 1 queries "inapp"; a failed query in either pass ends the
		// search with -1, even if the token belongs to the other type.
		for (int productType = 0; productType < 2; productType++)
		{
			Purchase.PurchasesResult result = billingClient.queryPurchases((productType == 0 ? "subs" : "inapp"));
			if (result.getResponseCode() != 0)
			{
			    lastError = "Unable to retrieve purchase information from server!";
			    return -1;
			}
		
			// A null purchase list counts as empty.
			if ((result.getPurchasesList() == null ? 0 : result.getPurchasesList().size()) > 0)
			{
				for (Purchase p : result.getPurchasesList())
				{
					// Only the first purchase whose token matches is handled, because the method
					// returns from inside the loop.
					if (p.getPurchaseToken().equals(purchaseToken))
					{
						final IntHolder loopResult = new IntHolder(0);
						
						// An already acknowledged purchase sends no request and returns
						// loopResult's initial 0.
						if (!p.isAcknowledged())
						{
							AcknowledgePurchaseParams.Builder am = AcknowledgePurchaseParams.newBuilder();
							am.setPurchaseToken(purchaseToken);
							AcknowledgePurchaseParams ap = am.build();
							
							final AtomicBoolean loopDone = new AtomicBoolean(false);
						    final Object loopLock = new Object();
							AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener()
							{
								@Override
								public void onAcknowledgePurchaseResponse(BillingResult billingResult)
								{
									if (billingResult.getResponseCode() != 0)
									{
										lastError = "Unable to send purchase acknowledge to the server!";
										loopResult.value = -1;
									}
									
									loopDone.set(true);
								    synchronized (loopLock)
								    {
								        loopLock.notify();
								    }
								}
							};
							
							billingClient.acknowledgePurchase(ap, listener);

						    // Blocks until the listener sets loopDone. The one-second timeout
						    // covers a notify sent before this thread waits, and interrupts are
						    // ignored so the loop keeps waiting.
						    while (!loopDone.get())
						    {
						        synchronized (loopLock)
						        {
						            try
						            {
						                loopLock.wait(1000);
						            }
						            catch (InterruptedException e)
						            {
						            }
						        }
						    }
						}
						
						return loopResult.value;
					}
				}
			}
		}
		
	    lastError = "Purchase not found!";
		return -1;
	}
	
	/**
	 * Like acknowledgePurchase, but consumes the matching purchase and does not check whether it
	 * is acknowledged. Subscriptions are searched first; if the token belongs to a subscription,
	 * the consume is still sent, and its failure text adds that subscriptions cannot be consumed.
	 */
	public int consumePurchase(Handler uiHandler, final String purchaseToken)
	{
		if (connectionState == ConnectionState.NOT_INITIALIZED)
        {
            lastError = "Billing not initialized.\r\nCall Initialize() first!";
            return -13;
        }
		if (connectionState != ConnectionState.CONNECTED)
        {
            lastError = "Not connected to billing service!";
            return -13;
        }
		if (!isConnected(uiHandler))
        {
            lastError = "Not connected to billing service!";
            return -13;
        }
		
		for (int productType = 0; productType < 2; productType++)
		{
			Purchase.PurchasesResult result = billingClient.queryPurchases((productType == 0 ? "subs" : "inapp"));
			if (result.getResponseCode() != 0)
			{
			    lastError = "Unable to retrieve purchase information from server!";
			    return -1;
			}
		
			if ((result.getPurchasesList() == null ? 0 : result.getPurchasesList().size()) > 0)
			{
				for (Purchase p : result.getPurchasesList())
				{
					if (p.getPurchaseToken().equals(purchaseToken))
					{
						final IntHolder loopResult = new IntHolder(0);
						
                        ConsumeParams.Builder ch = ConsumeParams.newBuilder();
                        ch.setPurchaseToken(purchaseToken);
                        ConsumeParams cp = ch.build();
                        
                        final AtomicBoolean loopDone = new AtomicBoolean(false);
                        final Object loopLock = new Object();
                         
                        // Final copy of the pass index, so the listener can tell whether the token
                        // was found in the subscription pass.
                        final int loopIndex = productType;
                        ConsumeResponseListener listener = new ConsumeResponseListener()
                        {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String outToken)
                            {
                               if (billingResult.getResponseCode() != 0)
                                {
	                               lastError = "Unable to send purchase consume to the server!\r\n" + responseCodeMessage(billingResult.getResponseCode());
	                               if (loopIndex == 0)
	                                   lastError += "\r\nSubscriptions cannot be consumed!";
                                   
	                               loopResult.value = -1;
                                }
                               
                               loopDone.set(true);
                               synchronized (loopLock)
                               {
                            	   loopLock.notify();
                               }
                            }
                        };
                        
                        billingClient.consumeAsync(cp, listener);
                        
                        // Same polling wait as in acknowledgePurchase, ended by the consume
                        // listener.
                        while (!loopDone.get())
                        {
	                        synchronized (loopLock)
	                        {
		                    	try
	                            {
	                                loopLock.wait(1000);
	                            }
	                            catch (InterruptedException e)
	                            {
	                            }
	                        }
                        }

						return loopResult.value;
					}
				}
			}
		}
		
	    lastError = "Purchase not found!";
		return -1;
	}
	
	public String getLastError()
	{
		return lastError;
	}
	
    /**
     * Fetches details for the given SKUs of one product type. Each non-null output gets a parallel
     * array with one slot per returned item, in list order. An empty or null result list sets the
     * outputs to null and still returns 0. Each returned item's JSON is cached for purchase.
     * Returns 0, -13 when not connected, or -1 with lastError on a failed response or an
     * exception.
     */
    public int querySkuDetails(
    		Handler uiHandler,
            ProductType productType,
            String[] skus,
            final VariableList outIds,
            final VariableList outTitles,
            final VariableList outDescriptions,
            final DoubleArrayHolder outNumericPrices,
            final VariableList outLocalizedPrices,
            final VariableList outCurrencyCodes,
            final VariableList outPriceAdditional)
    {
        if (connectionState == ConnectionState.NOT_INITIALIZED)
        {
            lastError = "Billing not initialized.\r\nCall Initialize() first!";
            return -13;
        }
        if (connectionState != ConnectionState.CONNECTED)
        {
            lastError = "Not connected to billing service!";
            return -13;
        }
        if (!isConnected(uiHandler))
        {
            lastError = "Not connected to billing service!";
            return -13;
        }

        final IntHolder result = new IntHolder(0);
        try
        {
        	SkuDetailsParams.Builder builderCan = SkuDetailsParams.newBuilder();
            
            //make sure this is one of the following values: "inapp" or "subs"
            builderCan.setType(productType == ProductType.IN_APP_PRODUCT ? "inapp" : "subs");
            
            // With no SKUs given, setSkusList is not called at all.
            if ((skus != null) && (skus.length > 0))
            {
                List<String> ids = new ArrayList<String>();
                
                for (String s : skus)
                    ids.add(s);
                
                builderCan.setSkusList(ids);
            }

		    final AtomicBoolean done = new AtomicBoolean(false);
		    // This local lock shadows the field, so the wait below is never woken by
		    // onPurchasesUpdated.
		    final Object lock = new Object();
		    
		    SkuDetailsResponseListener soListener;
		    billingClient.querySkuDetailsAsync(builderCan.build(), soListener = new SkuDetailsResponseListener()
            {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList)
                {
                    //Process the result.
                    if (billingResult.getResponseCode() == 0)
                    {
                    	String goodSkuIds[] = null;
                    	String goodTitles[] = null;
                    	String goodDescriptions[] = null;
                    	double goodNumericPrices[] = null;
                    	String goodLocalizedPrices[] = null;
                    	String goodCurrencyCodes[] = null;
                    	String goodPriceAdditional[] = null;
                        
                        if (skuDetailsList != null && skuDetailsList.size() > 0)
                        {
                        	goodSkuIds = new String[skuDetailsList.size()];
                            goodTitles = new String[skuDetailsList.size()];
                            goodDescriptions = new String[skuDetailsList.size()];
                            goodNumericPrices = new double[skuDetailsList.size()];
                            goodLocalizedPrices = new String[skuDetailsList.size()];
                            goodCurrencyCodes = new String[skuDetailsList.size()];
                            goodPriceAdditional = new String[skuDetailsList.size()];

                            int i = 0;
                            for (SkuDetails s : skuDetailsList)
                            {
                                goodSkuIds[i] = s.getSku();
                                goodTitles[i] = s.getTitle();
                                goodDescriptions[i] = s.getDescription();
                                // Micros to currency units: 1990000 micros gives 1.99.
                                goodNumericPrices[i] = (double)s.getPriceAmountMicros() / 1000000;
                                goodLocalizedPrices[i] = s.e();
                                goodCurrencyCodes[i] = s.c();
                                goodPriceAdditional[i] = s.g();

                                //save to cache
                                skuDetailsCache.put(s.getSku(), s.getOriginalJson());

                                i++;
                            }
                        }
                        
                        // Outputs are written only on success; on a failed response they keep
                        // whatever the caller put there.
                        if (outIds != null)
                            outIds.value = goodSkuIds;
                        if (outTitles != null)
                            outTitles.value = goodTitles;
                        if (outDescriptions != null)
                            outDescriptions.value = goodDescriptions;
                        if (outNumericPrices != null)
                            outNumericPrices.values = goodNumericPrices;
                        if (outLocalizedPrices != null)
                            outLocalizedPrices.value = goodLocalizedPrices;
                        if (outCurrencyCodes != null)
                            outCurrencyCodes.value = goodCurrencyCodes;
                        if (outPriceAdditional != null)
                            outPriceAdditional.value = goodPriceAdditional;
                    }
                    else
                    {
                        lastError = responseCodeMessage(billingResult.getResponseCode());
                        result.value = -1;
                    }
                    
                    done.set(true);
                    synchronized (lock)
                    {
                    	lock.notify();
                    }
                }
            });

		    // Blocks until the listener runs, with the same one-second polling and ignored
		    // interrupts as the other jobs.
		    while (!done.get())
		    {
		        synchronized (lock)
		        {
	            	try
                    {
                        lock.wait(1000);
                    }
                    catch (InterruptedException e)
                    {
                    }
		        }
		    }
        }
        catch (Exception e)
        {
            // Exceptions from building the params or starting the query become -1, with the
            // message taken through CUtil.
            lastError = CUtil.getExceptionMessage(e);
            return -1;
        }

        return result.value;
    }
    
    /**
     * Lists purchases of one type, filtered by purchaseState, as four parallel string arrays;
     * purchase times are formatted by CUtil.formatDateTime. All four holders are written without a
     * null check. Returns 0 even when nothing matches, in which case every output is null; returns
     * -13 when not connected and -1 when the query fails.
     */
    public int queryPurchases(
    		Handler uiHandler,
            ProductType productType,
            int purchaseState, //1 = acknowledged, 2 = not acknowledged, 3 = not purchased
            final VariableList outOrderIds,
            final VariableList outPurchaseTokens,
            final VariableList outSkus,
            final VariableList outPurchaseTimes
            )
    {
        if (connectionState == ConnectionState.NOT_INITIALIZED)
        {
            lastError = "Billing not initialized.\r\nCall Initialize() first!";
            return -13;
        }
        if (connectionState != ConnectionState.CONNECTED)
        {
            lastError = "Not connected to billing service!";
            return -13;
        }
        if (!isConnected(uiHandler))
        {
            lastError = "Not connected to billing service!";
            return -13;
        }
        
		Purchase.PurchasesResult result = billingClient.queryPurchases((productType == ProductType.SUBSCRIPTION ? "subs" : "inapp"));
		if (result.getResponseCode() != 0)
		{
		    lastError = "Unable to retrieve purchase information from server!";
		    return -1;
		}
		
		List<String> goodOrderIds = new ArrayList<String>();
		List<String> goodPurchaseTokens = new ArrayList<String>();
		List<String> goodSkus = new ArrayList<String>();
		List<String> goodPurchaseTimes = new ArrayList<String>();
		
		if ((result.getPurchasesList() == null ? 0 : result.getPurchasesList().size()) > 0)
		{
			for (Purchase p : result.getPurchasesList())
			{
				boolean skipPurchase = false;
				// A PURCHASED item is kept for purchaseState 1 only when acknowledged, for 2 only
				// when not yet acknowledged, and for any other value never.
				if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
				{
					if (purchaseState == 1)
						skipPurchase = !p.isAcknowledged();
					else if (purchaseState != 2 || p.isAcknowledged())
						skipPurchase = true;
				}
				else
					if (purchaseState == 3)
						skipPurchase = true;
					
					
				if (!skipPurchase)
				{
					goodOrderIds.add(p.getOrderId());
					goodPurchaseTokens.add(p.getPurchaseToken());
					goodSkus.add(p.getSku());
					
					// Calendar.getInstance uses the default time zone, so the stored time is in
					// local time.
					java.util.Calendar cal = java.util.Calendar.getInstance();
					cal.setTimeInMillis(p.getPurchaseTime());
					goodPurchaseTimes.add(CUtil.formatDateTime(cal, true));
				}
			}
		}

		if (goodOrderIds.isEmpty())
		{
			outOrderIds.value = null;
			outPurchaseTokens.value = null;
			outSkus.value = null;
			outPurchaseTimes.value = null;
		}
		else
		{
	        outOrderIds.value = goodOrderIds.toArray(new String[goodOrderIds.size()]);
	        outPurchaseTokens.value = goodPurchaseTokens.toArray(new String[goodPurchaseTokens.size()]);
	        outSkus.value = goodSkus.toArray(new String[goodSkus.size()]);
	        outPurchaseTimes.value = goodPurchaseTimes.toArray(new String[goodPurchaseTimes.size()]);
		}

		return 0;
    }

	/**
	 * Builds a new client on the UI handler, waiting for that task to finish, with pending
	 * purchases enabled when asked, and starts connecting. It returns before the connection
	 * completes, so callers follow it with waitForConnection. Returns 0, or -1 if building or
	 * starting throws.
	 */
	public int startConnection(final Context context, Handler uiHandler, final boolean enablePending)
	{
        final IntHolder result = new IntHolder(0);

        CUtil.runOnUiThread(true, uiHandler, new UiAction()
		{
			@Override
			public void run()
            {
            	try
                {
            		if (enablePending)
            		{
            			BillingClient.Builder builderCbc = BillingClient.newBuilder(context);
                        builderCbc.setListener(PlayBillingHelper.this);
                        builderCbc.enablePendingPurchases();
                        billingClient = builderCbc.build();
            		}
            		else
            		{
            			BillingClient.Builder builderCbc = BillingClient.newBuilder(context);
                        builderCbc.setListener(PlayBillingHelper.this);
                        billingClient = builderCbc.build();
            		}

                    // A new client starts with an empty cache, dropping details cached under an
                    // earlier connection.
                    skuDetailsCache = new Hashtable<String, String>();

                    connectionState = ConnectionState.CONNECTING;
                    autoReconnect = true;
                    // Preset so that a waitForConnection timeout reports this text unless a
                    // callback stores another.
                    statusMessage = "Timeout waiting for connection";
                    billingClient.startConnection(PlayBillingHelper.this);
                }
                catch (Exception e)
                {
                    lastError = CUtil.getExceptionMessage(e);
                    result.value = -1;
                }
            }
		});
		
        return result.value;
    }
    
    /**
     * Returns true at once if the state is CONNECTED and the client is ready. Otherwise it polls
     * the state after sleeps of at most 500 ms until the timeout runs out. Example: a 1200 ms
     * timeout sleeps 500, 500, then 200 ms, checking after each sleep. A timeout of 0 or less
     * skips the loop and returns false with statusMessage.
     */
    public boolean waitForConnection(int milisecTimeout, StringHolder errMsg, Handler uiHandler)
    {
        if (errMsg != null)
            errMsg.value = "";

        if (connectionState == ConnectionState.NOT_INITIALIZED)
        {
            if (errMsg != null)
                errMsg.value = "Billing not initialized.\r\nCall Initialize() first!";
            return false;
        }
        else if (connectionState == ConnectionState.CONNECTED)
        //So far so good.  Let's make sure the connection is still alive
        {
        	if (isConnected(uiHandler))
        	{
        		return true;
        	}
        	else
        	{
                connectionState = ConnectionState.DISCONNECTED;
            }
        }
        
        // While this is set, each failure callback restarts the connection, and the loop also
        // restarts it whenever it finds DISCONNECTED after a sleep.
        reconnecting = true;
        int waitFor = Math.min(milisecTimeout, 500);
        while (waitFor > 0)
        {
		    //Wait 1/2 second at a time up to the maximum timeout value
		    CUtil.Sleep(waitFor);
		    if (connectionState == ConnectionState.CONNECTED)
		    {
	        	reconnecting = false;
		        return true;
		    }
		    else if (connectionState == ConnectionState.DISCONNECTED)
            {
                // Restarts here as well, since a restart started by a callback may already have
                // failed by the time of this check.
                connectionState = ConnectionState.CONNECTING;
                billingClient.startConnection(PlayBillingHelper.this);
            }

		    milisecTimeout -= waitFor;
		    waitFor = Math.min(milisecTimeout, 500);
        }
        
        reconnecting = false;
        if (errMsg != null)
            errMsg.value = statusMessage;
        return false;
    }
    
    /**
     * Launches the billing flow for productId from the dialog and blocks until onPurchasesUpdated
     * reports the outcome. Product details come from the cache, else from an in-app query, else
     * from a subscription query. On success it returns 0 and fills orderId, purchaseToken and
     * purchaseState (1 purchased, 2 pending, 0 other), which are written without a null check. It
     * returns -17 when no details exist, -13 when not connected, and -1 otherwise. errType becomes
     * 1 for already owned, 2 for cancelled and 3 for unavailable, and stays 0 for anything else.
     */
    public int purchase(final CMyFormDlg dialog, final String productId, final IntHolder errType, final StringHolder orderId, final StringHolder purchaseToken, final IntHolder purchaseState)
    {
		if (errType != null)
			errType.value = 0;
		
        if (connectionState == ConnectionState.NOT_INITIALIZED)
        {
            lastError = "Billing not initialized.\r\nCall Initialize() first!";
            return -13;
        }
        if (connectionState != ConnectionState.CONNECTED)
        {
            lastError = "Not connected to billing service!";
            return -13;
        }
        if (!isConnected(dialog.uiHandler))
        {
            lastError = "Not connected to billing service!";
            return -13;
        }
        
        try
        {
	        //First we need to look up the product details from our cache
	        String detJson = skuDetailsCache.get(productId);
	        if (detJson == null)
	        {
	        	// Null outputs only fill the cache. A failed query returns its code at once, so
	        	// the subscription query below is never tried after an in-app query error.
	        	int loadRet = querySkuDetails(dialog.uiHandler, ProductType.IN_APP_PRODUCT, new String[]{ productId }, null, null, null, null, null, null, null);
	        	if (loadRet != 0)
	        		return loadRet; //if this fails, just return it
	        	
	        	//If querySkuDetails() succeeded then it should have cached the item
	        	detJson = skuDetailsCache.get(productId);
	        }
	        
	        // Reached when the in-app query succeeded but returned no entry for this id.
	        if (detJson == null)
	        {
	        	int loadRet = querySkuDetails(dialog.uiHandler, ProductType.SUBSCRIPTION, new String[]{ productId }, null, null, null, null, null, null, null);
	        	if (loadRet != 0)
	        		return loadRet; //if this fails, just return it
	        	
	        	//If querySkuDetails() succeeded then it should have cached the item
	        	detJson = skuDetailsCache.get(productId);
	        }

            if (detJson != null)
            {
                // SkuDetails is rebuilt from the cached JSON, so a cache entry alone is enough to
                // launch the flow.
                SkuDetails skuDetails = new SkuDetails(detJson);
                BillingFlowParams.Builder bldr = BillingFlowParams.newBuilder();
                bldr.setSkuDetails(skuDetails);
                final BillingFlowParams flowParams = bldr.build();

                final ClassHolder q = new ClassHolder(null);
                // Cleared before launch, so an update delivered before launchBillingFlow returns is kept.
                purchasesUpdated.set(false);
                // Both dialog flags are set before the launch. Only purchaseInProgress is cleared
                // below, on both the failure and the completion paths.
                dialog.purchaseInProgress = true;
                dialog.billingFlowStarted = true;
                // launchBillingFlow runs on the UI handler; q.value is read after the call, so
                // runOnUiThread must wait for it.
                CUtil.runOnUiThread(true, dialog.uiHandler, new UiAction()
                {
                    @Override
                    public void run()
                    {
                        BillingResult r = billingClient.launchBillingFlow(dialog, flowParams);
                        q.value = r;
                    }
                });

                BillingResult billingResult = (BillingResult)q.value;

                // A failed launch maps the code into errType and returns -1 without waiting for
                // onPurchasesUpdated.
                if (billingResult.getResponseCode() != 0)
                {
                    if (errType != null)
                    	if (billingResult.getResponseCode() == 7)
                    		errType.value = 1;
                    	else
	                        if (billingResult.getResponseCode() == 1)
	                        	errType.value = 2;
	                        else
		                        if (billingResult.getResponseCode() == 4)
		                        	errType.value = 3;
    		                    
                    dialog.purchaseInProgress = false;
                    lastError = responseCodeMessage(billingResult.getResponseCode());
                    if (lastError.isEmpty())
                        lastError = "Error in purchase!";
                    return -1;
                }
                
                // Waits, with no overall limit, until onPurchasesUpdated sets the flag; the
                // one-second timeout covers a notify sent before this thread starts waiting.
                while (!purchasesUpdated.get())
                {
                    synchronized (lock)
                    {
                        try
                        {
                            lock.wait(1000);
                        }
                        catch (InterruptedException e)
                        {
                        }
                    }
                }
                
                dialog.purchaseInProgress = false;
                // These fields were stored by onPurchasesUpdated before it set the flag this loop
                // watched.
                billingResult = lastPurchaseResult;
                List<Purchase> listPurchases = lastPurchases;
                
                if (billingResult.getResponseCode() != 0)
                {
                	if (errType != null)
                        if (billingResult.getResponseCode() == 7)
	                    	errType.value = 1;
                        else
	                        if (billingResult.getResponseCode() == 1)
	                        	errType.value = 2;
	                        else
	                        	if (billingResult.getResponseCode() == 4)
	                            	errType.value = 3;
	                        
                    lastError = responseCodeMessage(billingResult.getResponseCode());
                    if (lastError.isEmpty())
                        lastError = "Error making purchase!";
                    return -1;
                }
                
                if (listPurchases != null)
                {
                   for (Purchase p : listPurchases)
                   {
                	   // The first purchase whose SKU matches productId, ignoring case, fills the
                	   // outputs; a successful update that lacks it falls through to -1.
                	   if (p.getSku().equalsIgnoreCase(productId))
                	   {
	                	   if (p.getPurchaseState() == Purchase.PurchaseState.PENDING)
	                		   purchaseState.value = 2;
	                	   else if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
	                		   purchaseState.value = 1;
	                	   else //UNSPECIFIED_STATE
	                		   purchaseState.value = 0;
	                	   
	                	   orderId.value = p.getOrderId();
	                       purchaseToken.value = p.getPurchaseToken();
	                       return 0; //the item was purchased
                	   }
                   }
                }
                
                lastError = "Error making purchase! Unable to retrieve purchase state!";
                return -1;
            }
            else
            {
                lastError = "Unable to retrieve product information from server or product does not exist!";
                return -17;
            }
        }
        catch (Exception e)
        {
            lastError = CUtil.getExceptionMessage(e);
            return -1;
        }
    }

	/**
	 * Does nothing when there is no client. Afterwards each billing job returns -13 until
	 * startConnection runs again.
	 */
	public void disconnect()
	{
        if (billingClient != null)
        {
            billingClient.endConnection();
            // Nulled so a later startConnection builds a fresh client; the jobs then ask for it.
            billingClient = null;
            connectionState = ConnectionState.NOT_INITIALIZED;
        }
	}
}
