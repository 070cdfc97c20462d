/*
 * Entry activity that records the display height, seeds default ad preferences and, when a network
 * is available, either registers for GCM push messages or posts a stored token to a backend again.
 * It then starts ActionServices. On every resume it starts Welcome by component name and finishes
 * itself 100 ms later. Registration runs in an AsyncTask that saves the token and posts it with
 * the app id, and a successful post sets a sent flag. While a Play Services error dialog is
 * showing, the move to Welcome is held back.
 */
package com.dorrivan.enjoyphoto;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActionActivity extends Activity {
	
    /**
     * Set to this in onCreate and used by the background registration task and the HTTP post.
     */
    Context context;
	
    public final static String PROPERTY_REG_ID = "registration_id";
    
    GoogleCloudMessaging gcm;
    //AtomicInteger:  một loại đối tượng cập nhật theo nguyên tử của số nguyên
    AtomicInteger msgId = new AtomicInteger();
    SharedPreferences prefs;
    String regid;
    private MyAsyncHttpPost asyncUpdateDeviceToken;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private Dialog errorDialog;
    
    private int screenHeight;
    
    //Project ID của Google Developer
    String SENDER_ID = "YOUR_SENDER_ID";
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	context=this;
    	Display display = getWindowManager().getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	    // Only the height of the display is kept; it is passed to ActionServices below.
	    screenHeight = size.y;
    	PreferencesManagement pref = PreferencesManagement.getInstance(this);
    	String _deviceToken = pref.getStringValue("param_device_token");
    	pref.putIntValue("param_screenwidth", screenHeight);
    	String _adUnit = pref.getStringValue("param_ads_unit");
    	// A missing ad unit, or one shorter than 5 characters, counts as unset and is replaced by
    	// the default together with param_width 10.
    	if(_adUnit==null||_adUnit.length()<5) {
    		pref.putStringValue("param_ads_unit","ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    		pref.putIntValue("param_width", 10);
    	}
    	if (NetworkManager.getInstance(context).isNetworkAvailable()) {
    		// The same under-5-characters test decides whether a token is stored; without one,
    		// registration runs only when Play Services are available.
    		if(_deviceToken==null||_deviceToken.length()<5){
	    		//Hàm kiểm tra xem play services có sẵn hay không?
	    		boolean isAvailable = checkPlayServices();
	    		// Ki?m tra n?u có s?n dv Play service, l?y ID thi?t b? dang ký và l?y ID dang ký b?ng cách s? d?ng GCM
	    		 if (isAvailable) {
			         // L?y ID dang ký cho thi?t b?
			         registerInBackground();
			     }
    		} else {
    			// An existing token is posted again on every creation that has a network.
    			sendRegistrationIdToBackend(_deviceToken);
    		}
    	}
    	// Assigned before startService is called.
    	ActionServices.screenHeight = screenHeight;//Đăng ký display Height
    	 //Khởi tạo kích hoạt service
            startService(new Intent(this, ActionServices.class));
    }

	@Override
    protected void onResume() {
        super.onResume();
        // While the Play Services error dialog is up, the activity stays here so the user can act
        // on it.
        if (errorDialog != null && errorDialog.isShowing()) {
            return;
        }

        Intent intentEdit = new Intent();
		// Welcome is addressed by package and class name, so both strings must match its declared
		// component.
		intentEdit.setComponent(new ComponentName("com.dorrivan.enjoyphoto","com.brironix.enjoyphoto.Welcome"));
		startActivity(intentEdit);
  		
        // Finishes 100 ms after starting Welcome.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	finish();
            }
        }, 100);
      
         
    	}
	@Override
     protected void onDestroy() {
        super.onDestroy();
    }

	/**
     * Ki?m tra thi?t b? có h? tr? play service hay không
     * */
    private boolean checkPlayServices() {
        // Recoverable errors show a dialog kept in errorDialog, which stops onResume from moving
        // on; unrecoverable ones finish the activity. Either way false skips registration.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST);
                errorDialog.show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }
    /**
     * Registers with GCM in the background and sends the id to the server.
     */
    private void registerInBackground() {
        // register blocks on the network, so it runs in an AsyncTask rather than on the UI thread.
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object ... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    
                    // The token is saved before it is posted, so if the post fails the next
                    // creation takes the resend branch instead of registering again.
                    regid = gcm.register(SENDER_ID);
                    PreferencesManagement _pref = PreferencesManagement.getInstance(context);
                    _pref.putStringValue("param_device_token", regid);
                    // g?i m?t HTTP POST c?a chúng tôi, dang ký khách hàng c?a chúng tôi v?i b? di?u khi?n
                     sendRegistrationIdToBackend(regid);

                } catch (IOException ex) {
                	ex.printStackTrace();
                	msg = "Error :" + ex.getMessage();
                }
                return msg;
            }
        }.execute(null, null, null);
    }
    /**
     * Builds the form fields dtk, holding the token, and appid, fixed to EnjoyPhoto.
     */
    public  List<NameValuePair> createTokenParams(String deviceToken) {
    	String appid = "EnjoyPhoto";
    	List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    	parameters.add(new BasicNameValuePair("dtk", deviceToken));
    	parameters.add(new BasicNameValuePair("appid", appid));
    	return parameters;
    }
    private void sendRegistrationIdToBackend(String deviceToken) {
    	List<NameValuePair> params = createTokenParams(deviceToken);
    	
    	// A successful response sets param_sended to true; a failed response is ignored.
    	asyncUpdateDeviceToken = new MyAsyncHttpPost(context, new MyAsyncHttpResponseProcess(context) {
    		@Override
    		public void before() {
    			super.before();
    		}
    		@Override
    		public void processIfResponseSuccess(String response) {  
    			PreferencesManagement _pref = PreferencesManagement.getInstance(ActionActivity.this.getApplicationContext());
    			_pref.putBooleanValue("param_sended", true);
    		}
    		@Override
    		public void processIfResponseFail(String message) {
    		}
    		@Override
    		public void processIfServerError() {
    			super.processIfServerError();
    		}
    	}, params);
    	// Starts the asynchronous post of the token fields to the fixed backend URL.
    	asyncUpdateDeviceToken.execute("http://203.0.113.10:8080/GoogleGap/addaccount");
    }
}
