/*
 * Builds the payment screen as a RelativeLayout: a WebView filling the layout with a 30-pixel
 * margin on each side, and a close ImageButton over its top-right corner. The WebView runs
 * JavaScript and uses a wide viewport. It shows a Loading dialog during each page load, dismisses
 * it when the page finishes and toasts the text of load errors. The activity that creates the view
 * loads the URL into webView and attaches the click listener to imageButton, which is why both
 * fields are public. The button is a square one twelfth of the screen's shorter side.
 */
package com.aldatia.niceplaymycard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

@SuppressLint("SetJavaScriptEnabled")
public class AldaTiaMyCardView extends RelativeLayout {
    
    public WebView webView;        //显示网页内容的WebView
    public ImageButton imageButton;            //退出MyCard的Button
    
    //关于资源放置
    private String closeBtnString = "iVBORw0KGgoAAAANSUhEUgAAAB4AAAAeCAYAAAA7MK6iAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMC1jMDYxIDY0LjE0MDk0OSwgMjAxMC8xMi8wNy0xMDo1NzowMSAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNS4xIFdpbmRvd3MiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6OEYxNjY1NUIyMTQ2MTFFNDk4NkNDRjhEMjlGMjg0RTciIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6OEYxNjY1NUMyMTQ2MTFFNDk4NkNDRjhEMjlGMjg0RTciPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo4RjE2NjU1OTIxNDYxMUU0OTg2Q0NGOEQyOUYyODRFNyIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo4RjE2NjU1QTIxNDYxMUU0OTg2Q0NGOEQyOUYyODRFNyIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PkH0ao0AAAOtSURBVHjatFdLSFtREB010eAnxp2IaBDBWhBTVKwoaNwkbvxXNyIV12IqSFtd1ApaNWACrkUqbgTFqgtxY3AhdKEkIJamaElURBSN34oafZ15JCF5v0RNBg55eTN3zty5M5ObKAhN1IhaRE15ebnG7XarSktLWcXa2hrIZLKz1dVVG36dR/xAOII5jAqi1yBMjY2NFTqdDqqqqiSNl5aWYHl5GWZmZoj8K8L2HGJTZWWloaenB9LT0+Epsr+/D4ODg7CysmL2BHAWCrEqOTnZ0tvbq9FqtfASsVgsMDAwYDs/P9dyybnEqqSkJAtGq8nOzoZwyPb2NmDWbJeXlwHk/sSqxMRES3d3tyYzMxPCKU6nE4xGo+3q6uqNELGptbXVkJeXB5GQzc1NmJycpDP/4E9MqbU2NDSILqyuroaDgwNYX18X1BcWFkJaWhosLCyI+pidnaXU065tMu9uCwoK4OTkRHBBW1sblJSUsM+YLrZ3/YV62j/oiYkJQT/EgcRf8LEuhoZDRkaGOTU1FW5ubnhob2+HsrIy3+L8/HzY2NiA3d1dVp+VlQWdnZ0+PbWeUqkEHCg8X4+Pj3B9ff0Kq/w7Eb9HYj1OH7i9vQ0A7VSv1/MiLyoqYncdHx8PfX19IJfLA/RUnOSPbLg+Hx4e4OjoyEmprklISKBIeARbW1tQW1vLe0+Ew8PDvmeGYQTXCvkkLuKMwb4148BQUCRc2O12tqBwPvMcxMbGshCS/v5+WFxcBCGfBAxIFYURMGq1WrIVqChGR0cBg5S0wyEBXV1dbA1IicPhgKi4uDgmJSWFTUF0dLSocU5ODoyPj0MSFo4g6cUFW4iUpWByenoKMjrww8ND9oVCoWBBKaQgqGi8wdzf3yPc4MZPISHd8fEx7O3twd3dHVvBQsfj9UcDhAkWIfXp1NQUYC1I2mGbQEtLC6/PxX4WXTSnxQyam5thbGzsSeOxo6MDpqenpUzOqI/1nhsGT941NYHJbGbTxoXL5YJ/OBTkmD6uToe9Tyn/hS0lIj9lnutKhZD2dW4u4DWH9/4CC4kyQUI7UwoUHK2VkHnvfYoRw8iIkdnZ+RuA4uK3Pj09c/W0Rsqnf4bnpAy/DQ0xv+1/WNTV1/P09M6rJ9sgpHPcS53kgo+fPjM4PkX1pCObYH48XIGXuxAWvRQmsUO3RpDUKlVtqgiRW6VmRaTIQyIN95mbnns51ARrNYmW0YTjdkoNb6A/B57ZziVyeXQGsfHLlf8CDAA+qI+vk1lfvwAAAABJRU5ErkJggg==";
    
    /**
     * Constructor for MyCard WebView.<br/>
     * 用于实现MyCard页面WebView的构造函数。<br/>
     * @param context: Activity for WebView implement.
     * 实现WebView所要用到的Activity。
     */
    public AldaTiaMyCardView(Activity context) {
        // Creates views and shows a dialog, so it is called on the UI thread; the activity does so
        // inside runOnUiThread.
        super(context);
        
        //Start Loading Progress
        final ProgressDialog progressDialog = ProgressDialog.show(context, null, "Loading"); 
        
        //Parent Viewer
        this.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // The black background is what shows in the margins around the WebView.
        this.setBackgroundColor(Color.BLACK);
        
        //Child Viewer
        
        //WebView
        webView = new WebView(context);

        LayoutParams param1 = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // setMargins takes pixels, not density-independent units, so the border looks thinner on
        // denser screens.
        param1.setMargins(30, 30, 30, 30);
        webView.setLayoutParams(param1);
        //激活使用javascript;
        webView.getSettings().setJavaScriptEnabled(true);
        //自适应屏幕        
        webView.getSettings().setUseWideViewPort(true);
        // Scrollbars are drawn over the page content instead of taking space from it.
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.setWebViewClient(new WebViewClient() {
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The dialog is already showing from the constructor; this brings it back for each
                // later navigation inside the WebView.
                progressDialog.show();
       }
             
             @Override
        public void onPageFinished(WebView view, String url) {
                // Hides the dialog once a page has loaded, so the user can interact with it.
                progressDialog.dismiss();
            }
             
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // description is the WebView's own error text, shown briefly over the page.
                Toast.makeText(getContext(), description, Toast.LENGTH_SHORT).show();
        }
        
        });
        // Children are drawn in the order they are added, so the button added later sits above the
        // WebView.
        this.addView(webView);
        
        //Image Button        
        Bitmap closeBitmap = UI_Images.transToBitMap(closeBtnString);
        // The display reports pixel sizes in the current orientation, so the two values swap on
        // rotation.
        Display disp = ((WindowManager)(context.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay(); 
        int height = disp.getHeight();
        int width = disp.getWidth();
        //set image Height and Width
        if(height > width )
            width = disp.getWidth();
        else
            width = disp.getHeight();
      // A zero size is only logged; the button then ends up 0 by 0 pixels.
      if(width == 0)
      {
         Log.e("AldatiaMycard", "get screen size error please report");
      }
      // Example: 1080 by 1920 keeps 1080 and gives 90, and 1920 by 1080 also picks 1080 and gives
      // 90, so the button has the same size in both orientations.
      width = width / 12;
      height = width;
      
        imageButton = new ImageButton(context);    
        imageButton.setImageBitmap(closeBitmap);
        // FIT_XY stretches the bitmap to the square, and the transparent background leaves only
        // the image visible.
        imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
        imageButton.setBackgroundColor(Color.TRANSPARENT);
        //set image button size
        LayoutParams param = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pins the button to the top-right corner, 10 pixels down, with no right margin.
        param.addRule(ALIGN_PARENT_TOP);
        param.addRule(ALIGN_PARENT_RIGHT);
        param.topMargin = 10;
        param.height = height;
        // The explicit size replaces WRAP_CONTENT, so the button takes the computed square and not
        // the bitmap's own size.
        param.width = width;
        imageButton.setLayoutParams(param);
        this.addView(imageButton);
    }
}
