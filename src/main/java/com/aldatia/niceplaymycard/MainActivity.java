package com.aldatia.niceplaymycard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	}
	
	public void startMyCardButtonPress(View v){		
		Intent intent = new Intent();
		intent.setClass(this, AldaTiaMyCardActivity.class);
		
		Bundle extra = new Bundle();

		extra.putString("type", AldaTiaMyCardActivity.TYPE_SERIAL_NUMBER);
		extra.putString("uid", "4006802");  		
		extra.putString("tserver" ,"TestServer1"); 	  
		extra.putString("trol" ,"zergkkkk");          			
		extra.putString("titem" ,"TestItem1");     		
		extra.putString("order" ,"order12345");
		intent.putExtras(extra);
		startActivity(intent);
	}	
}
