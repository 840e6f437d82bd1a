/*
 * Runs a MyCard payment page inside a WebView and reports the outcome to the caller through
 * setResult. onCreate copies ApiKey and AppId from the intent into static fields of
 * AldaTiaMyCardModel and stops with code -10 if either is null or empty. It then picks per-country
 * base URLs and stops with code -11 when no binding channel is stored in SharedPreferences. Next
 * it fetches the advertising ID on a worker thread. Back on the UI thread it builds
 * AldaTiaMyCardView, loads the address from getRealURL and sets a default close result. The
 * country switch and the advertising ID must both be in place before getRealURL runs, since it
 * reads them through the model.
 */
package com.aldatia.niceplaymycard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.Iterator;

@SuppressLint("SetJavaScriptEnabled")
public class AldaTiaMyCardActivity extends Activity {
    
    //Callback result
    public static String code = "code";
    /**
     * Bundle key for the status text; code above is the key for the status number, and the results
     * this activity sets carry both.
     */
    public static String message = "message";
    /**
     * Status numbers placed under code: -10 for missing, empty or invalid parameters, -11 when no
     * binding channel is stored, and 2 as the default when the user leaves the page.
     */
    private static int ErrorCode_NotGooglePlayer = -11;
    private static int ErrorCode_Params = -10;
    private static int ErrorCode_CloseMyCard = 2;
    
    /**
     * Written by the worker thread in onCreate and read by getRealURL on the UI thread; the read
     * is posted with runOnUiThread after the write, which fixes the order.
     */
    private static String advertisingid = "";
    
    //MyCard payment types
    public static final String TYPE_SERIAL_NUMBER = "type_serial_number";
    public static final String TYPE_SMALL_PAYMENT = "type_small_payment";
    
    //国家代码
    public static String SG = "SG"; //SGP
    public static String TW = "TW"; //TWN
    public static String TH = "TH"; //THA 
    
    /**
     * Null until the advertising ID has been fetched, since the view is built only after that.
     */
    private AldaTiaMyCardView    mainView;                                    //主画面上的UI控件
    /**
     * Appended to by getRealURL; it starts empty for each new activity instance.
     */
    private StringBuilder        realURLBuilder = new StringBuilder();        //充值页面 URL
    
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Window features have to be requested before any content view is set, so this comes before
      // the setContentView in the posted Runnable.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      
      Log.i("AldaTiaMyCard", "version: " + AldaTiaMyCardModel.version);
      
	  Intent mainActivityIntent = this.getIntent();
	  Bundle mainBundle = mainActivityIntent.getExtras();
	  
	  // Stored in static model fields, so getParams and getSign read them later without being
	  // passed them.
	  AldaTiaMyCardModel.ApiKey = mainBundle.getString(AldaTiaKeys.ApiKey.toString());
	  AldaTiaMyCardModel.AppId = mainBundle.getString(AldaTiaKeys.AppID.toString());
	  
	  String country = mainBundle.getString(AldaTiaKeys.Country.toString());
      // Null and empty are checked apart so the message tells which case occurred; both send -10,
      // finish, and return so nothing below runs.
      if(AldaTiaMyCardModel.ApiKey == null || 
          AldaTiaMyCardModel.AppId == null){
    	  Log.e("AldaTiaMyCard", "ApiKey or AppId is null");
          sendOnAldaTiaTradeMyCardFinished(ErrorCode_Params,"ApiKey or AppId is null");
          return;
      }
      else{
    	  if(AldaTiaMyCardModel.ApiKey.compareTo("") == 0 || 
    	          AldaTiaMyCardModel.AppId.compareTo("") == 0 ){
    		  Log.e("AldaTiaMyCard", "ApiKey or AppId is empty");
              sendOnAldaTiaTradeMyCardFinished(ErrorCode_Params,"ApiKey or AppId is empty");
              return;
          }
      }

      // Sets the model's current URLs, which getTypeURL reads when getRealURL builds the page
      // address.
      countryurlswitch(country);
      
      
      String googlePlayLogin = getIfGooglePlayLogin(this);
      Log.i("MyCardV3", "GooglePlayLogin  " + googlePlayLogin);
      // An empty channel, whether absent or stored as empty, ends with code -11 before any network
      // work starts.
      if(googlePlayLogin.equals(""))
      {
          sendOnAldaTiaTradeMyCardFinished(ErrorCode_NotGooglePlayer, "Google Play Not Logined");
          return;
      }
      
      // getIdThread blocks on Google Play services, so it runs here; views may only be touched on
      // the UI thread, hence runOnUiThread for the rest.
      new Thread(new Runnable() {

          @Override
              public void run() {
                        try {
                                  advertisingid = getIdThread();  
                                  
                                  runOnUiThread(new Runnable(){
                                    public void run() {
                                      mainView = new AldaTiaMyCardView(AldaTiaMyCardActivity.this); // 画面の生成
                                      // getRealURL needs advertisingid, which is set just above on
                                      // this thread before the Runnable is posted.
                                      mainView.webView.loadUrl(getRealURL());
                                      
                                      mainView.imageButton.setOnClickListener(new View.OnClickListener(){
                                                  @Override
                                                  public void onClick(View v) 
                                                  {
                                                      ActivityFinish();
                                                  }
                                            });
                                      
                                      setContentView(mainView); // 画面の呼び出し
                                      
                                      if (isFinishing()) return; // getRealURL refused the type and set its result
                                      //设定回传数据
                                      Intent result_intent = new Intent();
                                      Bundle data_bundle = new Bundle();
                                      // Default result for leaving through the close button or
                                      // back: RESULT_FIRST_USER with code 2. A later setResult, as
                                      // in sendOnAldaTiaTradeMyCardFinished, replaces it.
                                      data_bundle.putInt(code, ErrorCode_CloseMyCard);
                                      data_bundle.putString(message, "Close MyCard");
                                      result_intent.putExtras(data_bundle);        
                                      setResult(Activity.RESULT_FIRST_USER, result_intent);
                                    }
                                  });
                        } catch (Exception ex) {
                            // Only exceptions thrown on the worker thread land here; the posted
                            // Runnable runs later on the UI thread, outside this try.
                            ex.printStackTrace();
                        }
                        
                    }
        }).start();
      
  }
  
  //获取Google Play 登入渠道
  public static String getIfGooglePlayLogin( Context activity){
          SharedPreferences prefs = activity.getSharedPreferences("DATA", Activity.MODE_PRIVATE);
          // Reads npBindingChannel from the private DATA preferences; a missing key yields the
          // empty-string default.
          String googlePlayLogin = prefs.getString("npBindingChannel", "");
          if(googlePlayLogin != null){
              return googlePlayLogin;
          }
          return "";
  }
  
  
    /**
     * Reuses the launching intent as the result data, adds code and message, and passes the same
     * number as result code, so the caller sees -10 or -11 in both resultCode and the extras.
     */
    private void sendOnAldaTiaTradeMyCardFinished(int error_code,String error_message){
        Intent data = getIntent();
        Bundle infoBundle = new Bundle();
        Log.i("MyCardV3", "seted code and message " + error_code + " " + " " + error_message);
        infoBundle.putInt(code, error_code);
        infoBundle.putString(message, error_message);      
        data.putExtras(infoBundle);
        setResult(error_code, data);
        finish();
    }
  
  private void ActivityFinish(){
      finish();
  }
  
  //--------------------国家代码切换----------------------
  private void countryurlswitch(String country){
      
      
      // Null and empty both fall back to TW, as does any code other than SG, TW or TH. Matching is
      // exact and case-sensitive, so "sg" picks the TW URLs.
      if(country == null )
      {
          country = TW;
      }
      else if ( country.compareTo("") == 0 )
      {
          country = TW;
      }
      
      if( country.compareTo(AldaTiaMyCardActivity.SG) == 0 )
      {
          AldaTiaMyCardModel.SerialNumberURL = AldaTiaMyCardModel.SerialNumberURL_sg;
          AldaTiaMyCardModel.SmallPaymentURL = AldaTiaMyCardModel.SmallPaymentURL_sg;
      }
      else if( country.compareTo(AldaTiaMyCardActivity.TW) ==0 )
      {
          AldaTiaMyCardModel.SerialNumberURL = AldaTiaMyCardModel.SerialNumberURL_tw;
          AldaTiaMyCardModel.SmallPaymentURL = AldaTiaMyCardModel.SmallPaymentURL_tw;
      }
      else if( country.compareTo(AldaTiaMyCardActivity.TH) ==0 )
      {
          AldaTiaMyCardModel.SerialNumberURL = AldaTiaMyCardModel.SerialNumberURL_th;
          AldaTiaMyCardModel.SmallPaymentURL = AldaTiaMyCardModel.SmallPaymentURL_th;
      }
      else
      {
          AldaTiaMyCardModel.SerialNumberURL = AldaTiaMyCardModel.SerialNumberURL_tw;
          AldaTiaMyCardModel.SmallPaymentURL = AldaTiaMyCardModel.SmallPaymentURL_tw;
      }
      
  }
  
  /**
   *  当传入MyCard充值类型出现错误时候,弹出错误提示后结束Activity
   */
  private void errorFinish(){
      Toast.makeText(this, "Error MyCard Payment Type", Toast.LENGTH_LONG).show();
      ActivityFinish();
  }
  
  public String  getIdThread() {
              Log.i("NP", "getIdThread");
              AdvertisingIdClient.Info adInfo = null;
          try{
              // Blocks on Google Play services; the library throws IllegalStateException when
              // called on the main thread, which is why onCreate runs this on a worker thread.
              adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this);
          }
        catch(IOException e)
        {
            // The fallback strings returned by these catches become the DevID parameter in place
            // of an ID.
            return "OldVersionMachine";
        }
          catch(IllegalStateException e){
              e.printStackTrace();
              return "UnknownMachine";
          } 
          catch (GooglePlayServicesNotAvailableException e) {
          } catch (GooglePlayServicesRepairableException e) {
              e.printStackTrace();
              return "GoogleServiceRepair";
        }

              return adInfo.getId();
        
      }
  
  /**
   * 根据参数类型,生成Java obj的键值对,并格式化成URL字符串返回
   */
   private String getRealURL()
   {   
       // Builds base?key=value&... from the type's base URL and the parameters; the extras must
       // hold type and uid.
       Intent intent = getIntent();
       Bundle bundle = intent.getExtras();
       String type = bundle.getString("type");
       String UId = bundle.getString("uid");
       //Tserver
       String Tserver = bundle.getString(AldaTiaKeys.Serverid.toString());
       //Trole
       String Trole = bundle.getString(AldaTiaKeys.Roleid.toString());
       //Torder
       String Torder = bundle.getString(AldaTiaKeys.Orderid.toString());        

       // UID and DBVersion 3 are put on each call; ServerID, RoleID and GameOrder only when their
       // extras are present.
       Bundle realUrlBundle = new Bundle();
       realUrlBundle.putString("UID", UId);
       realUrlBundle.putString("DBVersion", "3");
       if(Tserver!= null)
           realUrlBundle.putString("ServerID", Tserver);
       if(Trole!=null)
           realUrlBundle.putString("RoleID", Trole);
       if(Torder!=null)
           realUrlBundle.putString("GameOrder",Torder);

       // Accepts only a non-empty UID and a type equal to one of the two type constants; otherwise
       // the result is -10 and the activity finishes, which onCreate detects with isFinishing.
       if( UId.isEmpty() || type.isEmpty() || 
           !( type.equals(AldaTiaMyCardActivity.TYPE_SERIAL_NUMBER) || type.equals( AldaTiaMyCardActivity.TYPE_SMALL_PAYMENT ) ) )
       {
           //发送error_code信令,结束类 
           sendOnAldaTiaTradeMyCardFinished(ErrorCode_Params,"Error Uid or MyCard Payment Type");
       } 
       else
       {
           String typeURL = AldaTiaMyCardModel.getTypeURL(type);
           realURLBuilder.append(typeURL);
           realURLBuilder.append("?");
           // Adds AppID, DevID, TS and Sign; Sign is computed over this same UId, so the UID
           // parameter and the signature match.
           Bundle paramsBundle = AldaTiaMyCardModel.getParams(this, UId, advertisingid);
           realUrlBundle.putAll(paramsBundle);    
           realUrlBundle.remove("type");
       }      
       
       // Joins pairs with & and no trailing one: UID 42 and DBVersion 3 give UID=42&DBVersion=3
       // after base?. The order follows the Bundle's key set, not the order of the put calls.
       Iterator<String> iteratorKey = realUrlBundle.keySet().iterator();
       while(iteratorKey.hasNext())
       {
           String key = iteratorKey.next();
           realURLBuilder.append(key).append("=").append(realUrlBundle.getString(key));
           if(iteratorKey.hasNext())
               realURLBuilder.append("&");
       }                
       Log.i("realURL", "Real URL: " + realURLBuilder.toString());
       return realURLBuilder.toString();
   }
}
