/*
 * Wraps FlurryAgent analytics around one stored context: startSession enables event logging,
 * location reporting and crash capture before opening a session, stopSession ends it, and
 * sendReport logs a named event.
 */
package com.briletia.SniperAttack;

import android.app.Activity;
import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Flurry extends Activity{
	
	private Context context;
	
	public Flurry(Context c){
	context=c;
		}
	
	public void startSession(){
		try{
			FlurryAgent.setLogEvents(true);
			FlurryAgent.setReportLocation(true);
			FlurryAgent.setCaptureUncaughtExceptions(true);
			FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
			}catch(Exception e){}
	}
	
	public void stopSession(){
		FlurryAgent.onEndSession(context);
		}

	public void sendReport(String eventName,String eventKey,String eventValue)
	{
	        Map<String, String> params = new HashMap<String, String>();
	        params.put(eventKey, eventValue);
	        // The single key-value pair becomes the event's parameters, and true logs it as a
	        // timed event.
	        FlurryAgent.logEvent(eventName, params, true);

	}
	
}
