/*
 * Handles C2DM broadcasts: registration results are reported to a notification server over HTTP,
 * and incoming messages pass their post_id to NotificationService. Registration state lives in two
 * places, splash.C2DMRegistrationId in memory and a "C2DMRegistrationId" setting. The setting is
 * written empty on unregistration and on re-registration, and NotifierTask writes the new id into
 * it only after the server answers OK to a REGISTER request.
 */
package prireto.sony.ericsson.xperia.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.IOException;

public class C2DMReceiver extends BroadcastReceiver {

    private static final String BASE_PRIRETO_C2DM = "http://notify.example:8086/client.php?api=API_KEY_PLACEHOLDER&client_id=";
    /**
     * Saved on each broadcast so that NotifierTask, which gets no Context of its own, can write
     * settings with it.
     */
    private Context receiverContext;
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	receiverContext = context;
        
        // Any action other than these two is ignored.
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
        	handleRegistration(context, intent);
        } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
        	handleMessage(context, intent);
        }
        
    }

    private void handleRegistration(final Context context, Intent intent) {
        String registration = intent.getStringExtra("registration_id");
        // A registration error takes no action here.
        if (intent.getStringExtra("error") != null) {
            // Registration failed, should try again later.
        } else if (intent.getStringExtra("unregistered") != null) {
            // unregistration done, new messages from the authorized sender will be rejected
        	 
        	String url = BASE_PRIRETO_C2DM + splash.C2DMRegistrationId + 
					"&type=UNREGISTER";
        	
        	// The unregister URL uses the id still held in splash before that field is nulled; the
        	// empty third argument is never stored, because NotifierTask saves only on REGISTER.
        	new NotifierTask().execute(url,"UNREGISTER","");
        	
        	Settings C2DMERegistrationSettings = new Settings("C2DMRegistrationId"); 
    		C2DMERegistrationSettings.WriteSettings(context,"");
        	splash.C2DMRegistrationId = null;
        	
        } else if (registration != null) {
        	// With no id held in memory, only the new id is sent; otherwise the previous id goes
        	// along as old_id, and the stored setting is emptied until the server confirms.
        	if( splash.C2DMRegistrationId == null )
        	{
        		splash.C2DMRegistrationId = registration;
        		
        		String url = BASE_PRIRETO_C2DM + registration + 
    	        				"&gen_nid=24232&level=2"+
		        				"&type=REGISTER";
            	        	
            	new NotifierTask().execute(url,"REGISTER",registration);
        	}
        	else
        	{
        		Settings C2DMERegistrationSettings = new Settings("C2DMRegistrationId"); 
        		C2DMERegistrationSettings.WriteSettings(context,"");
        		
            	String url = BASE_PRIRETO_C2DM + registration + 
			        		"&gen_nid=24232&level=2"+
			        		"&type=REGISTER&old_id=" + splash.C2DMRegistrationId;
            	
            	// Replaced before the request finishes, so the in-memory id changes even if the
            	// server does not answer OK.
            	splash.C2DMRegistrationId = registration;
            	
            	new NotifierTask().execute(url,"REGISTER",registration);
        		
        	}
        }
    }
    
    protected void handleMessage(Context context, Intent intent) {
    	
    	final String post_id = (intent.getExtras()).getString("post_id");
    	// Only post_id is passed to NotificationService, which is left to act on the message.
    	final Intent intent2 = new Intent(context, NotificationService.class);
        intent2.putExtra("post_id", post_id);
        context.startService(intent2);
    }
    

	/**
	 * Arguments: url[0] is the request URL, url[1] is REGISTER or UNREGISTER, and url[2] is the id
	 * to save when a REGISTER request succeeds.
	 */
	private class NotifierTask extends AsyncTask<String,Void,Object> {

    	@Override
    	protected Boolean doInBackground(final String... url) {
    		serverCom scom =new serverCom();
    		try {
    			String ans = scom.getAns(url[0], "", "");
    			// The id is saved only when the request was a REGISTER and the reply equals OK,
    			// ignoring case.
    			if( url[1].equalsIgnoreCase("REGISTER") && ans.equalsIgnoreCase("OK") )
    			{
    				Settings C2DMERegistrationSettings = new Settings("C2DMRegistrationId"); 
    				C2DMERegistrationSettings.WriteSettings(receiverContext,url[2]);
    			}
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		 
    		// The result is always true and onPostExecute ignores it; an IOException is only
    		// printed, which leaves the setting as it was before the call.
    		return true; 
    	}     

    	@Override
    	protected void onPostExecute(Object result) {
    	}
    }
}
