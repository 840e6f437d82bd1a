/*
 * Runs one Google Play in-app purchase of a consumable item as a short-lived activity that returns
 * a result to its caller. onCreate checks the intent extras and asks the game server for a trade
 * id (TradeInfoUrl). On success it sets up IabHelper and queries inventory. Any unconsumed copy of
 * the item is consumed first, then the purchase flow is launched. The purchased item is then
 * consumed, and its receipt is posted to VerifyReceiptUrl. The listeners share mHelper, mItemId,
 * mTradeid and afterPurchase, and every outcome ends in sendOnAldaTiaTradeGoogleFinished, which
 * sets the result and finishes.
 */
package com.aldatia.niceplaygb;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.aldatia.niceplayevent.AldaTiaEvent;
import com.aldatia.util.IabBroadcastReceiver;
import com.aldatia.util.IabHelper;
import com.aldatia.util.IabHelper.IabAsyncInProgressException;
import com.aldatia.util.IabResult;
import com.aldatia.util.Inventory;
import com.aldatia.util.Purchase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.spec.AlgorithmParameterSpec;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be started for a result; the outcome comes back through setResult, with the code in the
 * "code" extra and the text in "message".
 */
public class AldaTiaGBillingV3 extends Activity implements IabBroadcastReceiver.IabBroadcastListener  {

	public static int GBilling_REQUEST = 101;
	/**
	 * Keys of the intent extras read in onCreate; the key, user, item, APPID and server values are
	 * required and must be non-empty, while role, server order and "domain" are optional.
	 */
	public static String DebugMode = "debugmode";
	public static String base64EncodedPublicKey = "base64EncodedPublicKey";
	public static String APPID = "APPID";
	public static String User_ID_9s = "u";
	public static String ItemID = "i";
	public static String Role = "RoleID";
	public static String Server = "ServerID";
	/**
	 * Role, Server and Order also serve as parameter names in the trade-creation request built by
	 * AldaTiaBuyItem.
	 */
	public static String Order = "GameOrder";
	public static String Tradeid = "Tradeid";
	
	/**
	 * Keys of the result bundle written by sendOnAldaTiaTradeGoogleFinished.
	 */
	public static String code = "code";
	public static String message = "message";
	public static String isTW = "isTW";
	
    // SKUs for our products: the gas (purchased multiple times)
    private String mItemId;
    
    /**
     * Trade id returned by the server in onPostExecute of tradeInfoCreateInNP; it is sent with the
     * receipt and returned to the caller on success.
     */
    private String mTradeid;
    
    // The helper object
    private IabHelper mHelper;
    private String mUserId;
    /**
     * Public key copied from the extras in AldaTiaBuyItem; it is URL-encoded for the server and
     * passed as-is to IabHelper.
     */
    String base64 = "";
	private String TAG = "NicePlayGBillingV3";

	//消除消耗品見成功後的結束，做一次BUFFER
	private boolean afterPurchase = false;

	/**
	 * Passed to launchPurchaseFlow; onActivityResult forwards every request code to mHelper, which
	 * matches this one.
	 */
	int RC_REQUEST = 10001; // arbitrary request code for the purchase flow

	IabBroadcastReceiver mBroadcastReceiver;
	
	private NPGBCustomProgressDialogV3 customProgressDialog;
	/**
	 * The caller's full extras, echoed back under "Data" when the result is ErrorCode_Success.
	 */
	private Bundle TTBundle = null;
	/**
	 * Localized texts loaded in onCreate, each with an English fallback when the resource lookup
	 * returns an empty string.
	 */
	private String loading = "";
	private String loadingchecknetwork = "";
	private String paymentforbidden = "";
	private AldaTiaEvent  logger = null;	
		
	
	
	private static final String SDK_VERSION = "aldatia_googlebillingV3_V0.1.1";
	
	
	private boolean isTaiwan;
	
	
	/**
	 * Each value doubles as the activity result code and the "code" extra; only ErrorCode_Success
	 * also attaches the trade id and original extras.
	 */
	private static int
		ErrorCode_Success = 1
	,	ErrorCode_GoogleServer = -1
	,	ErrorCode_9sServerCreateTrade = -2
	,	ErrorCode_9sServerVerify = -3
	,	ErrorCode_GooglePurchaseVerify = -4
	,	ErrorCode_GooglePurchaseDisable = -5
	,	ErrorCode_Params = -10
	,	ErrorCode_NotGooglePlayer = -11;
	
	
    /**
     * Either package name counts as an installed Play Store in CheckGooglePlayAppInstalled.
     */
    private static final String GooglePlayStorePackageNameOld = "com.google.market";
    private static final String GooglePlayStorePackageNameNew = "com.android.vending";
    
    

    
    

    // Listener that's called when we finish querying the items and subscriptions we own
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Called after the first inventory query and again after each purchases-updated broadcast.
        // A leftover purchase of mItemId is consumed before buying again; otherwise the purchase
        // flow starts, unless a purchase already happened in this activity.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        	NPGBLog.d("Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
        	if (mHelper == null)
        	{
        		NPGBLog.e("helper is null");
    			sendOnAldaTiaTradeGoogleFinished(AldaTiaGBillingV3.ErrorCode_GoogleServer,"helper is null");

        		return;
        	}

            // Is it a failure?
            if (result.isFailure()) {
            	NPGBLog.e("Failed to query inventory: " + result);    		
    			sendOnAldaTiaTradeGoogleFinished(AldaTiaGBillingV3.ErrorCode_GoogleServer,"Failed to query inventory: " + result);
                return;
            }
            // An owned purchase of this item means an earlier buy was never consumed, and Play
            // would refuse a new purchase of it.
            Purchase gasPurchase = inventory.getPurchase(mItemId);
        	Log.d(TAG,"getPurchase = "+gasPurchase);

            // Consuming here leaves afterPurchase false, so mConsumeFinishedListener launches the
            // purchase flow instead of verifying a receipt.
            if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
            	NPGBLog.d("We have gas. Consuming it.");
				try {
					mHelper.consumeAsync(inventory.getPurchase(mItemId),
							mConsumeFinishedListener);
				} catch (IabAsyncInProgressException e) {
	    			sendOnAldaTiaTradeGoogleFinished(AldaTiaGBillingV3.ErrorCode_GoogleServer,"Error consuming gas. Another async operation in progress");
					e.printStackTrace();
				}
                return;
            }
            else
            {
            	NPGBLog.d("gasPurchase == NULL or verifyDeveloperPayload(gasPurchase) is false");
            	// afterPurchase guards against a broadcast-triggered query after a completed
            	// purchase starting a second purchase flow.
            	if(!afterPurchase)
            	{
            		if(customProgressDialog != null)
            		{
            			// Hides the progress dialog so the Play purchase UI is not covered.
            			customProgressDialog.dismiss();
            		}
            		try {
						// The developer payload is empty on this path, while the consume path
						// passes the trade id.
						mHelper.launchPurchaseFlow(AldaTiaGBillingV3.this, mItemId, RC_REQUEST,
						        mPurchaseFinishedListener, "");
					} catch (IabAsyncInProgressException e) {
						e.printStackTrace();
					}
            	}
            }
            
            NPGBLog.d("Initial inventory query finished; enabling main UI.");
        }
    };

    
    // Called when a purchase flow finishes
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Receives the outcome of launchPurchaseFlow, relayed from onActivityResult through
        // mHelper. On success it stores the receipt for background resending, logs an event and
        // consumes the item, which leads to verifyReceipt.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            NPGBLog.d("Purchase finished: " + result + ", purchase: " + purchase);
            sendDebugLogToServer("OnIabPurchaseFinishedListener", mTradeid, "Log","PurchaseFinished start");           

            if(result.isSuccess())
            {
	            if(mTradeid == null)
	            {
	            	NPGBLog.e("Trade id is null");     
	            	sendDebugLogToServer("verifyReceipt", mTradeid, "Log", "Trade id is null");	
	            }            
	            else
	            { 
	            	// The receipt is saved before the helper and result checks, so a later failure
	            	// in this activity still leaves a copy to resend; verifyReceiptToServer
	            	// deletes it only after the server accepts it.
	            	Bundle b = new Bundle();
			        b.putString("tradeid", mTradeid);
			        b.putString("billingorder", purchase.getOrderId());
			        b.putString("ordernote", purchase.getOriginalJson());
			        b.putString("receipt", purchase.getSignature());
			        b.putString("BillingType", "GOOGLE");
			        b.putString("DBVersion", "3");
			        
			        try
			        {
				        // saveData stores the JSON of this bundle together with VerifyReceiptUrl;
				        // any exception is only reported to the debug log, and the flow continues.
				        AldaTiaGBillingInBackGroundV3.saveData(getApplicationContext(), 
				        		NPGBServerUtilitiesV3.VerifyReceiptUrl, 
				        		AldaTiaGBillingInBackGroundV3.BundletoJson(b));
			        }
			        catch (Exception e) 
			        {    
			        	sendDebugLogToServer("OnIabPurchaseFinishedListener", mTradeid, "Exception", e.toString());				
					}
	            }
            }
            
            
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) 
            {
            	NPGBLog.e("helper is null");
    			sendOnAldaTiaTradeGoogleFinished(AldaTiaGBillingV3.ErrorCode_GoogleServer,"helper is null");
            	sendDebugLogToServer("OnIabPurchaseFinishedListener", mTradeid, "Log", "helper is null");	
            	return;
            }

            if (result.isFailure()) {
            	NPGBLog.e("Error purchasing: " + result);    			
    			sendOnAldaTiaTradeGoogleFinished(AldaTiaGBillingV3.ErrorCode_GoogleServer,"Error purchasing: " + result);
    			sendDebugLogToServer("OnIabPurchaseFinishedListener", mTradeid, "Log", "Error purchasing: " + result);	
                return;
            }
            else if (!verifyDeveloperPayload(purchase)) {
            	NPGBLog.e("Error purchasing. Authenticity verification failed.");
    			sendOnAldaTiaTradeGoogleFinished(AldaTiaGBillingV3.ErrorCode_GoogleServer,"Error purchasing. Authenticity verification failed.");

                return;
            }
            else
            {
	            NPGBLog.d("Purchase successful.");	           
	            // Decrypted id from shared preferences, logged with the trade id for analytics; it
	            // is empty when decryption fails.
	            String npUID = getNPUid(AldaTiaGBillingV3.this,true);
	            Bundle bt = new Bundle();
            	bt.putString("UID", npUID);
            	bt.putString("9spaymentid", mTradeid);
            	logger.logEvent("EventBillingServerBack", bt);
            }
            
            // Only the requested SKU is consumed; any other SKU is logged, and the activity stays
            // open with no result set.
            if (purchase.getSku().equals(mItemId)) {
            	
            	NPGBLog.d("Purchase is gas. Starting gas consumption. purchase.getSku() = " + purchase.getSku());   
            	// Must be set before consumeAsync so the consume listener takes the verify branch
            	// rather than relaunching the purchase flow.
            	afterPurchase = true;
				try {
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				} catch (IabAsyncInProgressException e) {
					e.printStackTrace();
				}
            }
            else
            {
            	sendDebugLogToServer("OnIabPurchaseFinishedListener", mTradeid, "Log", "Purchase successful but !purchase.getSku().equals(mItemId)");	
            }
            
        }
    };

    // Called when consumption is complete
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Handles both kinds of consumption. When afterPurchase is true the fresh purchase is
        // verified with the server; when false the consumed item was a leftover, and the purchase
        // flow starts now.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
        	NPGBLog.d("Consumption finished. Purchase: " + purchase + ", result: " + result);
        	sendDebugLogToServer("OnConsumeFinishedListener", mTradeid, "Log", "ConsumeFinished start");	
            // if we were disposed of in the meantime, quit.
            if (mHelper == null)
            {
            	NPGBLog.e("if we were disposed of in the meantime, quit.");
            	sendDebugLogToServer("OnConsumeFinishedListener", mTradeid, "Log", "mHelper == null");	
               return;
           }

            // We know this is the "gas" sku because it's the only one we consume,
            // so we don't check which sku was consumed.
            if (result.isSuccess()) {
                // After a purchase the receipt is verified; otherwise a leftover
                // purchase was consumed and the purchase flow starts now
            	NPGBLog.d("Consumption successful. Provisioning.");
            	if(afterPurchase)
            	{

            		verifyReceipt(purchase);
            	}
            	else
            	{
            		if(customProgressDialog != null)
            		{
            			customProgressDialog.dismiss();
            		}
            		// launchPurchaseFlow gets "" rather than null as the payload when no trade id
            		// is set.
            		String tradeid = "";
            		if(mTradeid != null)
            		{
            			tradeid = mTradeid;
            		}
            		try 
            		{
						mHelper.launchPurchaseFlow(AldaTiaGBillingV3.this, mItemId, RC_REQUEST,
							        mPurchaseFinishedListener, tradeid);
					} 
            		catch (IabAsyncInProgressException e) 
					{
						sendDebugLogToServer("OnConsumeFinishedListener", mTradeid, "Exception", e.toString());				
						e.printStackTrace();
					}
            	}
                
            }
            else {
            	sendDebugLogToServer("OnConsumeFinishedListener", mTradeid, "Log", "Error while consuming: " + result);	
            	NPGBLog.e("Error while consuming: " + result);
    			sendOnAldaTiaTradeGoogleFinished(AldaTiaGBillingV3.ErrorCode_GoogleServer,"Error while consuming: " + result);
            }
            
            NPGBLog.d("End consumption flow.");
        }
    };
    
    
	/**
	 * Called by IabBroadcastReceiver when Play reports changed purchases; the query result goes
	 * through mGotInventoryListener and its afterPurchase guard.
	 */
	@Override
	public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        try {
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (IabAsyncInProgressException e) {
            // A busy helper means another billing operation is running, so this refresh is
            // skipped.
            Log.d(TAG, "Error querying inventory. Another async operation in progress.");
		}
	}
	
	/**
	 * Scans installed packages, including uninstalled ones whose data was kept, and returns true
	 * on the first match with either Play Store package name.
	 */
	private boolean CheckGooglePlayAppInstalled()
	{
		PackageManager pm = getApplication().getPackageManager(); 
		List<PackageInfo> pliList = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES); 

		for (PackageInfo pi : pliList)
		{
			if(pi.packageName.equals(GooglePlayStorePackageNameOld) || pi.packageName.equals(GooglePlayStorePackageNameNew))
			{
				return true;
			}
		}
		
		return false;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Debug mode must be set before any other NPGBLog call so later messages follow it.
		NPGBLog.SetDebugMode(getIntent().getExtras().getBoolean(DebugMode, false));
		NPGBLog.i("AldaTiaGBillingV3 20161220");
		// Installs a transparent full-screen view, so only the progress and error dialogs are
		// visible.
		SetUi();
		
        String base64 = getIntent().getExtras().getString(base64EncodedPublicKey);
	    String User_Id = getIntent().getExtras().getString(User_ID_9s);
	    String Item_ID = getIntent().getExtras().getString(ItemID);
	    String gameOrder = getIntent().getExtras().getString(Order);
	    String server = getIntent().getExtras().getString(Server);
	    String role = getIntent().getExtras().getString(Role);
        String domain = getIntent().getExtras().getString("domain");   
	    String appid = getIntent().getExtras().getString(APPID);
	    TTBundle = getIntent().getExtras();

	    
	    
	    // Without a Play Store app the activity ends at once with ErrorCode_Params.
	    if(!CheckGooglePlayAppInstalled())
	    {
	 			sendOnAldaTiaTradeGoogleFinished(AldaTiaGBillingV3.ErrorCode_Params,"Google Play App Not Installed");
	 		 
	 			return;
	    }
	    // Nulls are checked first so the empty-string test below cannot throw; gameOrder, role and
	    // domain may be null or empty.
	    if((base64 != null && User_Id != null && Item_ID != null && appid != null && server != null))
	    {
		    if((base64.compareTo("") != 0 && User_Id.compareTo("") != 0 && Item_ID.compareTo("") != 0 && appid.compareTo("") != 0 && server.compareTo("") != 0))
		    {
		    	NPGBLog.i("base64 = "+base64);
		    	NPGBLog.i("User_Id = "+User_Id);
		    	NPGBLog.i("Item_ID = "+Item_ID);
		    	NPGBLog.i("Appid = "+appid);
			    
		    	// The domain must be applied before AldaTiaBuyItem starts the request that reads
		    	// TradeInfoUrl.
		    	SetDomain(domain);
		    	logger = new AldaTiaEvent(this);
				// Values are trimmed here, after the emptiness check, so a value of only spaces
				// passes the check and reaches the server empty.
				AldaTiaBuyItem(base64, User_Id.trim(), Item_ID.trim(), role, server, gameOrder, appid.trim());
				ShowProgressbar();
				
				
				// These strings are read after the request has started, but its onPostExecute runs
				// on the main thread only after onCreate returns, so paymentforbidden and loading
				// are set by the time they are used.
				loadingchecknetwork = NPGBToolsV3.getStringByName(this, "loadingchecknetwork");
				loading = NPGBToolsV3.getStringByName(this, "loading");
				paymentforbidden = NPGBToolsV3.getStringByName(this, "paymentforbidden");
				if(loadingchecknetwork.compareTo("") == 0)
				{
					loadingchecknetwork = "Connecting, please ensure your internet connection is working";
				}
				if(loading.compareTo("") == 0)
				{
					loading = "Connecting to server";
				}
				if(paymentforbidden.compareTo("") == 0)
				{
					paymentforbidden = "Your Google payment has been suspended";
				}
		    }
		    else
		    {
	 			sendOnAldaTiaTradeGoogleFinished(AldaTiaGBillingV3.ErrorCode_Params,"Insert value wrong");
		    }
	    }
	    else
	    {
				sendOnAldaTiaTradeGoogleFinished(AldaTiaGBillingV3.ErrorCode_Params,"Insert value wrong");		    	
	    }
	}
	
	/**
	 * Rewrites the static endpoints for the whole process, so the new domain also applies to later
	 * uses. For a domain D, trades go to D + "/IAP/MobileCreate" and receipts to D +
	 * "/IAP/MobileReceipt". Null or empty keeps the current values.
	 */
	private void SetDomain(String domain)
	{
		if(domain != null && domain.compareTo("") != 0)
		{
			NPGBServerUtilitiesV3.TradeInfoUrl = domain+"/IAP/MobileCreate";
			NPGBServerUtilitiesV3.VerifyReceiptUrl = domain+"/IAP/MobileReceipt";				
		}

	}
	
	
	/**
	 * Creates the dialog once and reuses it. Failure to show it is only logged, so billing
	 * proceeds without it.
	 */
	private void ShowProgressbar()
	{
	  //show progressbar
	  try
	  {
		  String payingprogressmsg = NPGBToolsV3.getStringByName(this, "payingprogressmsg");
		  if(payingprogressmsg.compareTo("") == 0)
		  {
			  payingprogressmsg = "Processing payment";
		  }
		  
			if(customProgressDialog==null)
				customProgressDialog = NPGBCustomProgressDialogV3.createDialog(this);
			
			customProgressDialog.setMessage(payingprogressmsg);
			customProgressDialog.show();
	  }
	  catch (Exception e) 
	  {
		  Log.e("AldaTiaGB","Can't show progress bar \n"+e.toString());
	  }
	}
	
	/**
	 * Stores the purchase inputs in fields shared by the listeners and resets afterPurchase for a
	 * new purchase. It then builds the trade-creation parameters and starts the server request.
	 */
	private void AldaTiaBuyItem(String base64,String Uid,String Item,String roleId,String serverId,String orderID,String appid)
	{
    	mItemId = Item;
    	mUserId = Uid;
    	this.base64 = base64;
    	afterPurchase = false;
    	
    	if(!CheckAllItemsAvailable())
        {
        	return;
        }
        Bundle b = new Bundle();
    	b.putString("GameUID", mUserId);
    	b.putString("ItemID", mItemId);
    	b.putString("OSType", "1");
    	b.putString("BillingType", "GOOGLE"); 
    	
    	String encodebase64 = "";
    	
    	try {
    			// URLEncoder writes a space as "+" and a literal "+" as "%2B", so the replace
    			// changes only spaces. For example, "a b+c" becomes "a+b%2Bc" and then
    			// "a%20b%2Bc".
    			encodebase64 = URLEncoder.encode(this.base64,"utf-8");
    	      NPGBLog.d("encodebase64 is "+encodebase64);
    	      encodebase64 = encodebase64.replace("+", "%20");
    	      NPGBLog.d("replace plus encodebase64 is "+encodebase64);
    	     
    	} catch (UnsupportedEncodingException e1) {
    		e1.printStackTrace();
    		// On this path the activity finishes before any request is sent.
    		sendOnAldaTiaTradeGoogleFinished(AldaTiaGBillingV3.ErrorCode_Params,"Encoding error");
    		return;
    	}
    	
    	b.putString("Key", encodebase64);   
    	b.putString("PackageName", getPackageName());
    	b.putString("AppID", appid);
    	b.putString("DBVersion", "3");
    	// Optional values are only added when present, so the server sees them as absent rather
    	// than null.
    	if(roleId != null)
    		b.putString(AldaTiaGBillingV3.Role, roleId);
    	if(serverId != null)
    		b.putString(AldaTiaGBillingV3.Server, serverId);
    	if(orderID != null)
    		b.putString(AldaTiaGBillingV3.Order, orderID);
    	NPGBLog.i("bundle "+b.toString());
		tradeInfoCreateInNP(b);
	}
	
	private void SetUi()
	{
		RelativeLayout  mainView =new RelativeLayout(this);    
		mainView.setPadding(0, 0, 0, 0);
		mainView.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
		     RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mainView.setLayoutParams(layoutParams);
		setContentView(mainView);
		
		
	}
	
	/**
	 * Runs the GET on a background thread and handles the JSON on the main thread. Status 1 with a
	 * TradeID proceeds to billing, -414 and -137 end with their own codes, and anything else ends
	 * through an error dialog.
	 */
	private void tradeInfoCreateInNP(final Bundle b)
	{
	   new AsyncTask<Void, Void, JSONObject>(){

			@Override
			protected JSONObject doInBackground(Void... params) {
				NPGBLog.i("TRY starting get trade info");
				return NPGBServerUtilitiesV3.getTradeInfoWithGet(AldaTiaGBillingV3.this,b,NPGBServerUtilitiesV3.TradeInfoUrl);
			}
			

			@Override
			protected void onPostExecute(JSONObject jObj) {
				super.onPostExecute(jObj);
				// A null response means the request produced no JSON; the user sees a dialog whose
				// confirm button returns ErrorCode_9sServerCreateTrade.
				if(jObj == null)
				{
					AldaTiaCreateTradeFailShowDialog(ErrorCode_9sServerCreateTrade,"create trade id from server failed no message");
					return;
				}
				try {
					//to get the trade info
					NPGBLog.d("jOBj is "+jObj.toString());
					int code = jObj.getInt("Status");
					// -414 finishes without a dialog and returns ErrorCode_NotGooglePlayer.
					if(code == -414)
					{
		    			sendOnAldaTiaTradeGoogleFinished(AldaTiaGBillingV3.ErrorCode_NotGooglePlayer,"Google Play Not Logined");
		    			return;
					}
					else if(code == -137)
					{
						AldaTiaCreateTradeFailShowDialog(ErrorCode_GooglePurchaseDisable,paymentforbidden);
		    			return;
					}
					// TradeID is read before the status check, so a response without it throws
					// JSONException and is reported by the catch block, even for a non-1 status.
					mTradeid = jObj.getString("TradeID");
					String npUID = getNPUid(AldaTiaGBillingV3.this,true);
					NPGBLog.d("npUID = "+npUID);
            		Bundle bt = new Bundle();
                	bt.putString("UID", npUID);
                	bt.putString("9spaymentid", mTradeid);
                	logger.logEvent("EventBilling", bt);
                
					NPGBLog.d("tradeInfoCreateInNP code = "+code +"tradeid is " + mTradeid);
					if(code != 1)
					{
						AldaTiaCreateTradeFailShowDialog(ErrorCode_9sServerCreateTrade,"create trade id from server failed (" + code + ")");
						return;
					}
					
		            // Billing setup starts only after the trade id is stored, because the later
		            // listeners send it with the receipt.
		            PayAppBill();
		            
		            sendDebugLogToServer("onCreate", "", "Log", SDK_VERSION);
					
	
					
					
				} catch (JSONException e) {
					e.printStackTrace();
					AldaTiaCreateTradeFailShowDialog(ErrorCode_9sServerCreateTrade,"create trade id from server failed : "+e.toString());
				}
				
			}
			
	   }.execute(null, null, null);
	}
	
	/**
	 * Creates the helper with the stored public key and starts its asynchronous setup. When setup
	 * succeeds, it registers for purchase-update broadcasts before the first inventory query,
	 * which continues in mGotInventoryListener.
	 */
	private void PayAppBill()
	{     
       NPGBLog.d("Creating IAB helper.");
       // The fields may have been cleared by a finished result in the meantime; in that case no
       // helper is created.
       if(!CheckAllItemsAvailable())
       {
       		return;
       }
       mHelper = new IabHelper(this, base64);
       mHelper.enableDebugLogging(true);
                          
       // Start setup. This is asynchronous and the specified listener
       // will be called once setup completes.
       NPGBLog.d("Starting setup.");
       mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
           public void onIabSetupFinished(IabResult result) {
               NPGBLog.d("Setup finished.");

               if (!result.isSuccess()) {
                   // Oh noes, there was a problem.
            	   NPGBLog.e("Problem setting up in-app billing: " + result);
            	   sendOnAldaTiaTradeGoogleFinished(AldaTiaGBillingV3.ErrorCode_GoogleServer,"Problem setting up in-app billing: " + result);
                   return;
               }

               // Have we been disposed of in the meantime? If so, quit.
               if (mHelper == null) return;

               // Register for broadcast messages about updated purchases
               // after IabHelper is set up and before the first inventory query.
               mBroadcastReceiver = new IabBroadcastReceiver(AldaTiaGBillingV3.this);
               IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
               registerReceiver(mBroadcastReceiver, broadcastFilter);

               // IAB is fully set up. Now, let's get an inventory of stuff we own.
               Log.d(TAG, "Setup successful. Querying inventory.");
               try {
				mHelper.queryInventoryAsync(mGotInventoryListener);
			} catch (IabAsyncInProgressException e) {
				e.printStackTrace();
			}
           }
       });
	}
	
	private static boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }
	
	/**
	 * Builds the receipt parameters from the consumed purchase, logs an analytics event and posts
	 * them to the server. It then shows a non-cancelable loading dialog that verifyReceiptToServer
	 * dismisses.
	 */
	private void verifyReceipt(Purchase purchase) {
		//send the data to server.
		sendDebugLogToServer("verifyReceipt", mTradeid, "Log", "verifyReceipt start");	
		
        Bundle b = new Bundle();
        // Without a trade id the server cannot match the receipt, so the activity ends with
        // ErrorCode_9sServerVerify; the copy saved in the purchase listener is kept.
        if(mTradeid == null)
        {
        	NPGBLog.e("Trade id is null");     
        	sendDebugLogToServer("verifyReceipt", mTradeid, "Log","Trade id is null");			
			sendOnAldaTiaTradeGoogleFinished(AldaTiaGBillingV3.ErrorCode_9sServerVerify,"Trade id is null");
        }
        else
        {
            NPGBLog.d("Trade id is "+mTradeid);
            b.putString("tradeid", mTradeid);
            b.putString("billingorder", purchase.getOrderId());
            b.putString("ordernote", purchase.getOriginalJson());
            b.putString("receipt", purchase.getSignature());
            b.putString("BillingType", "GOOGLE");
            b.putString("DBVersion", "3");
          
            
            

            
        	String npUID = getNPUid(AldaTiaGBillingV3.this,true);
        	
            
            
        	Bundle bt = new Bundle();
        	bt.putString("UID", npUID);
        	bt.putString("PaymentInfo", purchase.getOriginalJson());
        	logger.logEvent("EventBillingSendParseInfo", bt);
            
            verifyReceiptToServer(b);

			try
			{
				if(customProgressDialog==null)
					customProgressDialog = NPGBCustomProgressDialogV3.createDialog(this);
				
				// Not cancelable, so the user cannot leave before the verify response handles the
				// result.
				customProgressDialog.setCancelable(false);
				customProgressDialog.setMessage(loading);
	          	customProgressDialog.show();
			}
			catch (Exception e) 
			{

			}
        }
	}
	
	/**
	 * Reads the JSON array stored under "niceplaykeyjson" in the "GoogleBilling" preferences and
	 * returns element index's jobj.tradeid. A missing or empty entry, an index past the end or a
	 * malformed entry yields "", since JSONArray.get throws JSONException for a missing index.
	 */
	private String getBackgroundDataTradeID(int index)
	{
		SharedPreferences settings = getApplicationContext().getSharedPreferences("GoogleBilling", MODE_PRIVATE);
	    if(settings.contains("niceplaykeyjson"))
	    {

	    	if(settings.getString("niceplaykeyjson", "").compareTo("") != 0)
	    	{
	    		JSONObject jobj;
	    		try {
	    			JSONArray j = new JSONArray(settings.getString("niceplaykeyjson", ""));
					jobj = (JSONObject) j.get(index);
					
					jobj = jobj.getJSONObject("jobj");
					
					return jobj.getString("tradeid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    	}
	    }
	    return "";
	}
	/**
	 * Posts the receipt bundle and ends the activity from the main-thread result. Status 1 or -410
	 * counts as verified and deletes the saved copy. Other statuses return
	 * ErrorCode_9sServerVerify. A null response or a parse exception still returns
	 * ErrorCode_Success, because the saved copy is left for background resending.
	 */
	private void verifyReceiptToServer(Bundle b)
	{
		

		
		
		
		new AsyncTask<Void, Void, JSONObject>(){
			@Override
			protected JSONObject doInBackground(Void... params) {
				
				return NPGBServerUtilitiesV3.getTradeInfoWithGet(AldaTiaGBillingV3.this,b,
						NPGBServerUtilitiesV3.VerifyReceiptUrl);
			}
			@Override
			protected  void onPostExecute(JSONObject jObj){
				
				super.onPostExecute(jObj);

				if(jObj != null) {
					NPGBLog.d("msg1:"+jObj.toString());
                    try{
                        int status = jObj.getInt("Status");
                        if(customProgressDialog != null){
                            customProgressDialog.dismiss();
                        }
                        // Both statuses are treated as accepted; only here is the background copy
                        // for mTradeid removed.
                        if(status == 1 || status == -410)
                        {
                            NPGBLog.d("VerifyReceipt success");
                            AldaTiaGBillingInBackGroundV3.deleteVerifyFinishData(getApplicationContext(),mTradeid);
                            sendOnAldaTiaTradeGoogleFinished( AldaTiaGBillingV3.ErrorCode_Success,"ok");
                            sendDebugLogToServer("verifyReceiptToServer", mTradeid, "Log", "VerifyReceipt success");
                        }
                        else
                        {
                            NPGBLog.d("VerifyReceiptError: " + status);
                            sendOnAldaTiaTradeGoogleFinished(AldaTiaGBillingV3.ErrorCode_9sServerVerify, "VerifyReceiptError: " + status);

                            //send log to server
                            String jsondata = "";
                            try {
                                // The whole request is logged when it serializes, and just the
                                // trade id when it does not.
                                jsondata = AldaTiaGBillingInBackGroundV3.BundletoJson(b).toString();
                            } catch (JSONException e) {
                                jsondata = b.getString("tradeid");
                            }
                            sendDebugLogToServer("verifyReceiptToServer", jsondata, "Log", "VerifyReceiptError : " + status);
                        }

                    }
                    catch (Exception e)
                    {
                        if(customProgressDialog != null){
                            customProgressDialog.dismiss();
                        }
                        String jsondata = "";
                        try {
                            jsondata = AldaTiaGBillingInBackGroundV3.BundletoJson(b).toString();
                        } catch (JSONException e1) {
                            jsondata = b.getString("tradeid");
                        }
                        sendDebugLogToServer("verifyReceiptToServer", jsondata, "Exception", e.toString());
                        // Reports success with a resend message, because the receipt stored by
                        // saveData was not deleted on this path.
                        sendOnAldaTiaTradeGoogleFinished(AldaTiaGBillingV3.ErrorCode_Success,"resending recepit in background");
                    }

				}
				else
				{
					NPGBLog.i("verifyReceiptToServer jObj == null");
					if(customProgressDialog != null){
						customProgressDialog.dismiss();
					}
					String jsondata = "";
					try {
						jsondata = AldaTiaGBillingInBackGroundV3.BundletoJson(b).toString();
					} catch (JSONException e1) {
						jsondata = b.getString("tradeid");
					}
					sendDebugLogToServer("verifyReceiptToServer", jsondata, "Log", "callback json is null");
					sendOnAldaTiaTradeGoogleFinished(AldaTiaGBillingV3.ErrorCode_Success,"resending recepit in background");
				}

			}
		}.execute(null, null, null);
	}
	
	/**
	 * Fire-and-forget: the log call runs on a background thread, and its result is ignored. Being
	 * static, it can be called from any listener without the activity.
	 */
	public static void sendDebugLogToServer(final String functionname,
			final String key1, 
			final String status, 
			final String message) 
	{
		new AsyncTask<Void, Void, JSONObject>(){
			@Override
			protected JSONObject doInBackground(Void... params) {
				NPGBServerUtilitiesV3.sendDebugLog(functionname, key1, status, message);
				return null;
				
			}
			
			@Override
			protected  void onPostExecute(JSONObject jObj){
				
				super.onPostExecute(jObj);

			}
		}.execute(null, null, null);
	}


    /**
     * Saves nothing, and super is not called, so no view state is kept across recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }
	
    /**
     * Purchase results arrive here and must be passed to mHelper, which calls
     * mPurchaseFinishedListener for its own request code. Without a helper, results are dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	NPGBLog.d("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper == null) 
            return;
        

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
        	NPGBLog.d("onActivityResult handled by IABUtil.");
        }
    }
    
    /**
     * Tears down in reverse of setup: the dialog, the broadcast receiver, then the helper. Setting
     * mHelper to null makes pending callbacks stop at their null checks.
     */
    @Override 
    protected void onDestroy() 
    {
        super.onDestroy();
        
       NPGBLog.d("Destroying helper.");
       if(customProgressDialog != null)
       {
    	   customProgressDialog.dismiss();
    	   customProgressDialog = null;
       }
       if (mBroadcastReceiver != null) {
           unregisterReceiver(mBroadcastReceiver);
       }
       if (mHelper != null) {
    	   try {
			mHelper.dispose();
			} catch (IabAsyncInProgressException e) {
				e.printStackTrace();
			}
           mHelper = null;
       }
    }
    
    @Override
    protected void onStart() {

        super.onStart();
    }
	/**
	 * The result is sent only when the user confirms, so the activity stays open showing the
	 * message until then.
	 */
	private void AldaTiaCreateTradeFailShowDialog(final int code,final String message)
	{
		

			
			NPGBCustomDialogV3 dialog = new NPGBCustomDialogV3(this);
			dialog.setCancelable(false);
			dialog.setMessage(message);

			dialog.setCustomDialogConfirmListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
	    			sendOnAldaTiaTradeGoogleFinished(code,message);
			
				}
				
			});
			dialog.show();
	}
	
	
	/**
	 * Puts the code and message into the launching intent and uses the code as the result code. On
	 * success it also attaches the original extras and the trade id. It then clears mItemId and
	 * mUserId, so a later CheckAllItemsAvailable fails, and finishes.
	 */
	private void sendOnAldaTiaTradeGoogleFinished(int Code, String strMessage)
	{
		Intent it = this.getIntent();

		Bundle bundle = new Bundle();
	
		NPGBLog.i("seted code and message "+Code+"  "+strMessage);
		bundle.putInt(AldaTiaGBillingV3.code, Code);
		bundle.putString(AldaTiaGBillingV3.message,strMessage);
		if(Code == AldaTiaGBillingV3.ErrorCode_Success)
		{
			bundle.putBundle("Data", TTBundle);
			bundle.putString(Tradeid, mTradeid);
		}
		
		it.putExtras(bundle);
		setResult(Code, it);
		mItemId = null;
		mUserId = null;

		finish();
		
	}
	
	/**
	 * Fails when any input was never set or was cleared by a finished result. In that case it also
	 * ends the activity with ErrorCode_Params, so callers only need to return.
	 */
	private boolean CheckAllItemsAvailable()
	{
		if(mItemId == null || mUserId == null || base64 == null)
		{
			//go finish
			sendOnAldaTiaTradeGoogleFinished(AldaTiaGBillingV3.ErrorCode_Params,"Insert value wrong");
			return false;
		}
		return true;
	}
	
	/**
	 * Reads "NPUID" from the "DATA" preferences. With encrypt true the stored value is decrypted,
	 * and any exception is logged while the result stays "". With false the stored string is
	 * returned as-is.
	 */
	private String getNPUid(Activity activity,boolean encrypt)
	{
		String FILENAME = "DATA";
		String key_NPUID = "NPUID";
		SharedPreferences dataPreference = activity.getSharedPreferences(FILENAME, MODE_PRIVATE);
		String result = "";
		if(encrypt)
		{			
			try {
				result = decrypt(dataPreference.getString(key_NPUID, ""),OPENID_KEY);
			} catch (Exception e) {
				Log.d("GPGameLog", e.toString());
			}
		}
		else
		{
			result = dataPreference.getString(key_NPUID, "");
		}
        return result;
	}
	


	private final String OPENID_KEY			= "OPENID_KEY_PLACEHOLDER";
	private final String characterEncoding 				= "UTF-8";
	private final String cipherTransformation			= "AES/CBC/PKCS5Padding";
	private final String aesEncryptionAlgorithm			= "AES";
	
	/**
	 * Fits the UTF-8 key to exactly 16 bytes for AES-128. A 20-byte key keeps its first 16 bytes,
	 * and a 10-byte key is followed by 6 zero bytes.
	 */
	private byte[] getKeyBytes(String key) throws UnsupportedEncodingException
	{
		byte[] keyBytes= new byte[16];
		byte[] parameterKeyBytes = key.getBytes(characterEncoding);
		System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));
		return keyBytes;
	}
	
	/**
	 * Decodes the Base64 text and decrypts it with AES in CBC mode with PKCS5 padding. The same 16
	 * key bytes serve as both key and IV. The plaintext bytes are read back as UTF-8.
	 */
	private String decrypt(String text,String key) throws Exception
	{       
		byte[] encryption = Base64.decode(text, Base64.DEFAULT);
		byte[] keyBytes = getKeyBytes(key);
		Cipher cipher = Cipher.getInstance(cipherTransformation);
		SecretKeySpec keySpec = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
		AlgorithmParameterSpec paramSpec = new IvParameterSpec(keyBytes);
		cipher.init(Cipher.DECRYPT_MODE, keySpec, paramSpec);
		return new String(cipher.doFinal(encryption), characterEncoding);
	}
}
