/*
 * Connects the game's QKCommand bus to the NPPlayGameSDK login, billing, analytics and rating
 * services. InitPlugin stores the activity and installs an SDK callback that copies the signed-in
 * account's uid and token into one shared RequestAutoRegistLogin command, which the ShowLoginUI
 * listener sends. RegPlugins ties command names to listeners. A created pay order opens the
 * billing activity, and its result returns through onActivityResult. Game data events log
 * analytics and may open the VIP or rating dialogs. GetPluginParam exposes the guest flag and web
 * account values and opens SDK dialogs. InitPlugin must run first, and SDKLoginFinish must succeed
 * before any GameDataChangeEvent, because that handler reads mCurrentUser.
 */
package com.melnoria.And9SPlay;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.aldatia.authclient_three.NPCallBackKeys;
import com.aldatia.authclient_three.NPPlayGameKeys;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.niceplayevent.AldaTiaEvent;
import com.aldatia.niceplayfivestarrate.NPRateBuilder;
import com.aldatia.niceplaygb.AldaTiaGBillingV3;
import com.aldatia.niceplaytoollist.NPToolList;
import com.aldatia.niceplaytoollist.AldaTiaToolKeys;
import com.aldatia.toollist_three.tool.OnToollistVIPListener;
import com.aldatia.vip_three.NPVIPDialog;
import com.melnoria.obj.IPlugin;
import com.melnoria.obj.QKCommand;
import com.melnoria.obj.QKCommandListener;
import com.melnoria.obj.MELNORIAGameData;
import com.melnoria.obj.MELNORIAPayOrder;
import com.melnoria.obj.MELNORIAReturn;
import com.melnoria.obj.MELNORIAUser;

public class And9SPlayPlugin implements IPlugin{
	Activity mActivity;
	String GameUID;
	String ServerId;
	String ServerName;
	String UserId;
	String UserName;
	String token;
	int Level;
	/**
	 * Read from each sign-in callback bundle, and it alone decides the value of is9SPalyGuest in
	 * those callbacks.
	 */
	boolean isGooglePlayBinding;
	NPPlayGameSDK npPlayGameSDK;
	/**
	 * Stays null until a SDKLoginFinish result has ErrorCode 0, and every GameDataChangeEvent
	 * dereferences it.
	 */
	MELNORIAUser mCurrentUser;
	/**
	 * Becomes true only when a rating dialog reports result 1. After that, events 11, 13 and 15
	 * stop opening the dialog.
	 */
	boolean isRateDialog = false;
	/**
	 * Set by either the tool-list VIP listener or the VIP dialog on result 1, and it keeps event 0
	 * from showing the VIP dialog again.
	 */
	boolean isVipDialog = false;
	/**
	 * Holds "1" for guest and "0" otherwise as a string, because GetPluginParam returns it
	 * unchanged.
	 */
	String is9SPalyGuest = "0";
	String Is9SPalyMax = "true";
	String TW9SPlayAccount;
	String TW9SPlayPassWord;
	/**
	 * Sent as the billing public key in every purchase intent.
	 */
	String base64  ="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxlFTE+/285SQXcEDF7G+RP7QBadBFMCbByzKIl8briecWd0ucI1sa/5tLBXc0KQdtY3bQ3qp+8Yk1Tp/I2wdzbEdwqCdhhc/5LCeyQdrZSH2SaM6FvWV0j6Xp4rad4zhwFChVMd7A2mv+v0Ds5E9yMVVNcxjHJeZUQk6iX5KMxuUBnIkeBdx+Zwir5gFl/mueuPPJmbdUjIabx3WCa28DpmAWnE8DviIwq0IHAP+51yUSwURPSkn9OXkWj3WnddyAaT2ckhwH5ZPlWKydt99kSUY4yw11Hb1qglo3umVU6S5vMSp1qXAZL//0WsCLIy0Cr/VC+FwEZcY4rB1sw8dPQIDAQAB";
	String appid = "YOUR_APP_ID";
	@Override
	public void InitPlugin(Activity activity) {
		this.mActivity = activity;
		// Gives the SDK the storage and camera permissions it should request, together with a
		// user-facing text that explains the reason for each one.
		NPPlayGameSDK.getInstance().setGamePermission(new String[] {
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.CAMERA,
						Manifest.permission.READ_EXTERNAL_STORAGE},
				"啟動讀寫文件權限：遊戲內容更新，需要該權 限來啟動讀取更新資源。\n\n相機權限：遊戲內可掃描QRCode登入官網，需要該權限來啟動相機。\n\n讀取外部儲存權限：遊戲內可上傳圖片至客服回報，需要該權限來啟動相簿。");
		AppEventsLogger.activateApp(mActivity.getApplication());
 		new AldaTiaEvent(mActivity);
		npPlayGameSDK = NPPlayGameSDK.getInstance() ;

		// Each successful sign-in path overwrites the shared GameUID, token and binding state.
		// Later events and GetPluginParam read whichever path ran last.
		npPlayGameSDK.setPlayGameServiceListener(new NPPlayGameSDK.onNPServiceListener() {
			@Override
			public void event(String packageName, int callbackId, String value, Bundle bundle) {
				switch(NPCallBackKeys.valueOf(callbackId)){
					case NPSignInSuccess: {
						GameUID = bundle.getString(NPPlayGameKeys.NPGameUid.toString());
						token = bundle.getString(NPPlayGameKeys.TOKEN.toString());
						isGooglePlayBinding =
								bundle.getBoolean(NPPlayGameKeys.IsGooglePlayBinding.toString());

						// Fills the shared command but does not send it. The ShowLoginUI listener
						// sends it later, so the parameters must be in place before that command
						// arrives.
						command.AddParam("Account",GameUID);
						command.AddParam("Password",GameUID);
						command.AddParam("FromType","TW9SPlay");
						command.AddParam("GameUID",GameUID);
						command.AddParam("Token",token);
						// An unbound sign-in marks a guest and a bound one clears the mark. A -11
						// result from billing or the web login also marks a guest.
						if(!isGooglePlayBinding){
							is9SPalyGuest = "1";
						}else{
							is9SPalyGuest = "0";
						}
						break;
					}
					case GooglePlaySignInSuccess: {
						String iconImageUrl = bundle.getString(NPPlayGameKeys.ICONIMAGEURL.toString());
						String displayName = bundle.getString(NPPlayGameKeys.DISPLAYNAME.toString());
						break;
					}
					case AccountTransferSuccess: {
						// Account transfer, account switch and informal login each first broadcast
						// RequestLoginOut, and only then load the new account's credentials.
						new QKCommand("RequestLoginOut").Send();
						GameUID = bundle.getString(NPPlayGameKeys.NPGameUid.toString());
						token = bundle.getString(NPPlayGameKeys.TOKEN.toString());
						isGooglePlayBinding =
								bundle.getBoolean(NPPlayGameKeys.IsGooglePlayBinding.toString());
						command.AddParam("Account",GameUID);
						command.AddParam("Password",GameUID);
						command.AddParam("FromType","TW9SPlay");
						command.AddParam("GameUID",GameUID);
						command.AddParam("Token",token);
						if(!isGooglePlayBinding){
							is9SPalyGuest = "1";
						}else{
							is9SPalyGuest = "0";
						}
						break;
					}
					case SwitchAccountSuccess: {
						new QKCommand("RequestLoginOut").Send();
						GameUID = bundle.getString(NPPlayGameKeys.NPGameUid.toString());
						token = bundle.getString(NPPlayGameKeys.TOKEN.toString());
						isGooglePlayBinding =
								bundle.getBoolean(NPPlayGameKeys.IsGooglePlayBinding.toString());
						command.AddParam("Account",GameUID);
						command.AddParam("Password",GameUID);
						command.AddParam("FromType","TW9SPlay");
						command.AddParam("GameUID",GameUID);
						command.AddParam("Token",token);
						if(!isGooglePlayBinding){
							is9SPalyGuest = "1";
						}else{
							is9SPalyGuest = "0";
						}
						break;

					}
					case BindindSuccess: {
						GameUID = bundle.getString(NPPlayGameKeys.NPGameUid.toString());
						token = bundle.getString(NPPlayGameKeys.TOKEN.toString());
						isGooglePlayBinding =
								bundle.getBoolean(NPPlayGameKeys.IsGooglePlayBinding.toString());
						command.AddParam("Account",GameUID);
						command.AddParam("Password",GameUID);
						command.AddParam("FromType","TW9SPlay");
						command.AddParam("GameUID",GameUID);
						command.AddParam("Token",token);
						// Only a binding sends the login command right away. The other paths wait
						// for ShowLoginUI.
						command.Send();
						if(!isGooglePlayBinding){
							is9SPalyGuest = "1";
						}else{
							is9SPalyGuest = "0";
						}
						break;
					}
					case InformalLoginSuccess: {
						new QKCommand("RequestLoginOut").Send();
						GameUID = bundle.getString(NPPlayGameKeys.NPGameUid.toString());
						token = bundle.getString(NPPlayGameKeys.TOKEN.toString());
						isGooglePlayBinding =
								bundle.getBoolean(NPPlayGameKeys.IsGooglePlayBinding.toString());
						command.AddParam("Account",GameUID);
						command.AddParam("Password",GameUID);
						command.AddParam("FromType","TW9SPlay");
						command.AddParam("GameUID",GameUID);
						command.AddParam("Token",token);
						if(!isGooglePlayBinding){
							is9SPalyGuest = "1";
						}else{
							is9SPalyGuest = "0";
						}
						break;
					}
					default:
						break ;

				}

			}
		});

		// A result of 1 from the tool-list VIP flow counts as VIP already handled, so the VIP
		// dialog at game start is skipped.
		npPlayGameSDK.setToollistVIPListener(new OnToollistVIPListener() {
			@Override
			public void onEvent(int i, String s) {
				switch (i){
					case 1:
						isVipDialog =  true ;
						break ;
				}
			}
		});
	}

	@Override
	public void RegPlugins() {
		// Every listener below is reached only through these registrations, so if RegPlugins is
		// not called, no command reaches the plugin.
		QKCommand.RegListener("ShowLoginUI",onShowLoginUI);
		QKCommand.RegListener("SDKLoginFinish",onSDKLoginFinish);
		QKCommand.RegListener("CreatePayOrderSuccess", this.onCreatePayOrderSuccess);
		QKCommand.RegListener("GameDataChangeEvent", this.OnGameDataChangeEvent);
		QKCommand.RegListener("RequestLoginOut", this.OnRequestLoginOut);
	}
	/**
	 * Initialized with the instance fields before any method body runs, so the callback in
	 * InitPlugin can safely add parameters to it. The one instance is reused for every login.
	 */
	QKCommand command = new QKCommand("RequestAutoRegistLogin");
	private QKCommandListener onShowLoginUI = new QKCommandListener()
	{
		@Override
		public void OnCommand(QKCommand oCmd) {
			// Sends whatever parameters the most recent sign-in callback added. If no sign-in has
			// happened yet, none were added.
			command.Send();
		}
	};
	private QKCommandListener onCreatePayOrderSuccess = new QKCommandListener()
	{
		@Override
		public void OnCommand(QKCommand oCmd) {
			// Parsed on the command thread. The intent is built on the UI thread, and the order is
			// captured as final for that purpose.
			final MELNORIAPayOrder tempOrder = MELNORIAPayOrder.Parse( oCmd.getParams().get("Order"));

			mActivity.runOnUiThread(new Runnable()
			{
				public void run() {
					String itemId = tempOrder.ChannelProductId ;
					Intent intent = new Intent(mActivity, AldaTiaGBillingV3.class);
					Bundle bundle = new Bundle();
					bundle.putString(AldaTiaGBillingV3.base64EncodedPublicKey,
							base64);
					bundle.putString(AldaTiaGBillingV3.ItemID,
							itemId);
					bundle.putString(AldaTiaGBillingV3.User_ID_9s,
							tempOrder.Account);
					bundle.putString(AldaTiaGBillingV3.Server,
							tempOrder.ServerId);
					bundle.putBoolean(AldaTiaGBillingV3.DebugMode, true);
					bundle.putString(AldaTiaGBillingV3.APPID,
							appid);
					bundle.putString(AldaTiaGBillingV3.Role,
							tempOrder.RoleName);
					bundle.putString(AldaTiaGBillingV3.Order,
							tempOrder.OrderId);
					intent.putExtras(bundle);
					// The outcome comes back through the host activity's onActivityResult under
					// GBilling_REQUEST, so the host must forward that call to this plugin.
					mActivity.startActivityForResult(intent, AldaTiaGBillingV3.GBilling_REQUEST);
				}
			});
		}
	};
 private QKCommandListener OnGameDataChangeEvent = new QKCommandListener() {
   @Override
   public void OnCommand(QKCommand oCmd) {
     // Each event first refreshes the server, role name and level fields and copies UserId from
     // mCurrentUser. A null Type matches no branch, but those fields are still updated.
     String dataType = oCmd.getParam("Type");
     MELNORIAGameData gameData = MELNORIAGameData.Parse(oCmd.getParam("Data"));
     ServerId = gameData.ServerId ;
     ServerName = gameData.ServerName ;
     UserId = mCurrentUser.UserId;
     UserName = gameData.RoleName ;
     Level = gameData.Level ;
		 if("0".equalsIgnoreCase(dataType)){
			AldaTiaEvent aldaTiaEvent = new AldaTiaEvent(mActivity);
			 Bundle bundle = new Bundle();
			 bundle.putString("ServerID",ServerId);
			 aldaTiaEvent.logEvent("EventGameStart", bundle);
			 NPPlayGameSDK.getInstance().setToolListInfo(UserId,ServerId);
			 if(!isVipDialog){
				 mActivity.runOnUiThread(new Runnable() {
					 @Override
					 public void run() {
						 npPlayGameSDK.showVIPDialog(mActivity, NPVIPDialog.NP_LANDSCAPE_ORIENTATION,
								 new NPVIPDialog.OnVIPBindingListener() {
									 @Override
									 public void onEvent(int result, String message) {
										 switch (result){
											 case 1:
												 isVipDialog = true ;
												 break ;
										 }
									 }
								 });
					 }
				 });
			 }
		 }else if("1".equalsIgnoreCase(dataType)){
			 AldaTiaEvent aldaTiaEvent = new AldaTiaEvent(mActivity);
			 Bundle bundle = new Bundle();
			 bundle.putString("Type","1");
			 aldaTiaEvent.logEvent("EventRoleCreate", bundle);
			 // When the current user has no game data yet, the event is logged a second time with
			 // Type "2", so a first role creation produces two EventRoleCreate entries.
			 if(mCurrentUser.GameData.size() == 0) {
				 bundle = new Bundle();
				 bundle.putString("Type","2");
				 aldaTiaEvent.logEvent("EventRoleCreate", bundle);
			 }
		 }else if("2".equalsIgnoreCase(dataType)) {
       AldaTiaEvent aldaTiaEvent = new AldaTiaEvent(mActivity);
       Bundle bundle = new Bundle();
       bundle.putString("Type","0");
       // The level is sent as text. For example, Level 25 becomes Amount "25".
       bundle.putString("Amount",String.valueOf(Level));
       aldaTiaEvent.logEvent("EventGetLevel", bundle);

     }else  if("9".equalsIgnoreCase(dataType)) {
	   Log.e("获得商城币","获得商城币");
			 String valueToSum = oCmd.getParam("valueToSum");
			 String Amount = oCmd.getParam("Amount");
			 AldaTiaEvent aldaTiaEvent = new AldaTiaEvent(mActivity);
			 Bundle bundle = new Bundle();
			 bundle.putString("Type","1");
			 bundle.putString("Amount",Amount);
			 bundle.putString("Currency","TWD");
			 // valueToSum has to be a decimal integer, such as "300" giving 300L. A null or
			 // non-numeric value makes Long.parseLong throw NumberFormatException.
			 aldaTiaEvent.logEvent("EventGetStoreCoin", Long.parseLong(valueToSum), bundle);
		 } else  if("10".equalsIgnoreCase(dataType)) {
			 AldaTiaEvent aldaTiaEvent = new AldaTiaEvent(mActivity);
			 Bundle bundle = new Bundle();
			 bundle.putString("Amount","1");
			 aldaTiaEvent.logEvent("EventDailyCheck", bundle);
		 } else  if("11".equalsIgnoreCase(dataType)) {
			 String valueToSum = oCmd.getParam("valueToSum");
			 String Amount = oCmd.getParam("Amount");
			 AldaTiaEvent aldaTiaEvent = new AldaTiaEvent(mActivity);
			 Bundle bundle = new Bundle();
			 bundle.putString("Currency","TWD");
			 bundle.putString("Amount",Amount);
			 aldaTiaEvent.logEvent("EventFirstPay", Long.parseLong(valueToSum), bundle);
			 // Events 11, 13 and 15 open the same rating dialog. The flag stays false until a
			 // dialog reports result 1, so the dialog may open again until then.
			 if(!isRateDialog){
				 mActivity.runOnUiThread(new Runnable() {
					 @Override
					 public void run() {
						 NPRateBuilder rateBuilder = new NPRateBuilder(mActivity, 1, appid, ServerId, UserId);
						 rateBuilder.setFiveStarDialogListener(new NPRateBuilder.OnFiveStarDialogListener() {
							 @Override
							 public void onEvent(int result, int configRate , String message) {
								 switch(result){
									 case 1:
										 isRateDialog = true ;
										 break ;
									 default:
										 break ;
								 }
							 }
						 });
						 rateBuilder.create().show();
					 }
				 });
			 }
		 }else  if("12".equalsIgnoreCase(dataType)) {

		 }else  if("13".equalsIgnoreCase(dataType)) {
			 AldaTiaEvent aldaTiaEvent = new AldaTiaEvent(mActivity);
			 Bundle bundle = new Bundle();
			 bundle.putString("Type","0");
			 bundle.putString("Status","1");
			 bundle.putString("MID","0");
			 aldaTiaEvent.logEvent("EventMission", bundle);
			 if(!isRateDialog){
				 mActivity.runOnUiThread(new Runnable() {
					 @Override
					 public void run() {
						 NPRateBuilder rateBuilder = new NPRateBuilder(mActivity, 1, appid, ServerId, UserId);
						 rateBuilder.setFiveStarDialogListener(new NPRateBuilder.OnFiveStarDialogListener() {
							 @Override
							 public void onEvent(int result, int configRate , String message) {
								 switch(result){
									 case 1:
										 isRateDialog = true ;
										 break ;
									 default:
										 break ;
								 }
							 }
						 });
						 rateBuilder.create().show();
					 }
				 });
			 }
		 }else  if("14".equalsIgnoreCase(dataType)) {

		 }else  if("15".equalsIgnoreCase(dataType)) {
		 if(!isRateDialog){
			 mActivity.runOnUiThread(new Runnable() {
				 @Override
				 public void run() {
					 NPRateBuilder rateBuilder = new NPRateBuilder(mActivity, 1, appid, ServerId, UserId);
					 rateBuilder.setFiveStarDialogListener(new NPRateBuilder.OnFiveStarDialogListener() {
						 @Override
						 public void onEvent(int result, int configRate , String message) {
							 switch(result){
								 case 1:
									 isRateDialog = true ;
									 break ;
								 default:
									 break ;
							 }
						 }
					 });
					 rateBuilder.create().show();
				 }
			 });
		 }

		 }else  if("16".equalsIgnoreCase(dataType)) {
		 AldaTiaEvent aldaTiaEvent = new AldaTiaEvent(mActivity);
		 Bundle bundle = new Bundle();
		 bundle.putString("Type","0");
		 bundle.putString("Status","0");
		 bundle.putString("MID","0");
		 aldaTiaEvent.logEvent("EventMission", bundle);
		}
   }
 };

	private QKCommandListener OnRequestLoginOut = new QKCommandListener()
	{
		@Override
		public void OnCommand(QKCommand oCmd) {

		}
	};
	private QKCommandListener onSDKLoginFinish = new QKCommandListener() {
		//SDKLoginFinish
		@Override
		public void OnCommand(QKCommand oCmd) {
			// When login succeeds, the user is stored for later game data events. Any nonzero
			// ErrorCode makes the SDK refresh its token instead.
			MELNORIAReturn result = MELNORIAReturn.Parse(oCmd.getParam("Result"));
			if (result.ErrorCode == 0) {
				mCurrentUser = MELNORIAUser.Parse(result.Content);
			} else {
				NPPlayGameSDK.getInstance().refreshToken();
			}
		}
	};

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void OnApplicationExit() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onStart() {

	}


	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {


	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		// Passes the permission result on to the SDK so that it can finish the request it began in
		// InitPlugin.
		NPPlayGameSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
	}
	@Override
	public void onNewIntent(Intent intent) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result goes to the SDK first, whatever the request code, and only then is
		// the billing result read.
		npPlayGameSDK.onActivityResult(requestCode,
				resultCode, data);
		// results without extras carry no billing outcome
		if (data == null || data.getExtras() == null) {
			return;
		}
		 // A missing code reads as 0 and matches neither branch. Code 1 reads the trade data, and
		 // -11 marks the user as a guest.
		 int code = data.getExtras().getInt(
				AldaTiaGBillingV3.code);
		String message = data.getExtras().getString(
				AldaTiaGBillingV3.message);
		if (code == 1) {
			String TradeId = data.getExtras().getString(
					AldaTiaGBillingV3.Tradeid);
			Bundle bundle = data.getExtras().getBundle(
					"Data");
		}else if(code == -11){
			is9SPalyGuest = "1";
		}
	}
	@Override
	public String GetPluginParam(String cmd) {
		// Value keys return stored state, which for account and password stays null until a web
		// login succeeds. Action keys start their UI and return "OK". Any other key returns null,
		// and a null cmd throws NullPointerException in the string switch.
		switch(cmd){
			case "Is9SPalyGuest":
				return is9SPalyGuest ;
			case "Is9SPalyMax":
				return Is9SPalyMax ;
			case "TW9SPlayAccount":
				return TW9SPlayAccount;
			case "TW9SPlayPassWord":
				return TW9SPlayPassWord;
			case "ShowSwitchAndBindUI":
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						npPlayGameSDK.showSwitchAndBindDialog();
					}
				});
				return "OK";
			case "ShowTWAccountPassUI":
				// The web login starts on the calling thread, while the other two action keys post
				// their dialogs to the UI thread.
				NPToolList toolList = new NPToolList();
				toolList.getWebAccountLogin(mActivity,appid,"YOUR_APP_KEY",
						new NPToolList.onToolListListener() {
							@Override
							public void onEvent(int result, String msg, Bundle data) {
								switch(result){
									case -11:
										is9SPalyGuest = "1";
										break ;
									case 1:
										// Stores the credentials for later TW9SPlayAccount and
										// TW9SPlayPassWord queries, and does not change the guest
										// flag.
										TW9SPlayAccount  = data.getString(AldaTiaToolKeys.Account.toString());
										TW9SPlayPassWord = data.getString(AldaTiaToolKeys.Password.toString());
										break ;
									default:
										break ;
								}
							}
						});
				return "OK";
			case "ShowTransferCustomDialog":
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						npPlayGameSDK.showTransferCustomDialog(UserId,String.valueOf(Level));
					}
				});
        return "OK";

		}

		return null ;
	}

}
