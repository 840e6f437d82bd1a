/*
 * Test screen whose button handler launches AldaTiaMyCardActivity with sample extras for a
 * serial-number payment.
 */
package com.aldatia.niceplaymycard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quanovan.melnoria.R;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_main);
	}
	
	/**
	 * The public method taking a View is the form Android's XML onClick attribute requires.
	 */
	public void startMyCardButtonPress(View v){		
		Intent intent = new Intent();
		intent.setClass(this, AldaTiaMyCardActivity.class);
		
		Bundle extra = new Bundle();

		// The type must equal one of the two type constants, or the payment activity returns code
		// -10.
		extra.putString("type", AldaTiaMyCardActivity.TYPE_SERIAL_NUMBER);
		extra.putString("uid", "4006802");  		
		extra.putString("tserver" ,"TestServer1"); 	  
		extra.putString("trol" ,"zergkkkk");          			
		extra.putString("titem" ,"TestItem1");     		
		extra.putString("order" ,"order12345");
		// AppID and ApiKey must both be non-empty, or the payment activity ends at once with code
		// -10.
		extra.putString(AldaTiaKeys.AppID.toString(), "YOUR_APP_ID");
		extra.putString(AldaTiaKeys.ApiKey.toString(), "YOUR_API_KEY");
		intent.putExtras(extra);
		startActivity(intent);
	}	
}
