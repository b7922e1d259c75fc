/*
 * Bridges JavaScript actions to the SIP service object returned by SipService.getServiceObject(),
 * and sends the service's events back to JavaScript. execute dispatches on the action string. Most
 * actions forward to one service method and answer success, or an error with the CoreException
 * message. "bind" starts the service and keeps its callback open as an event channel, and each on*
 * method pushes a JSON object with a "type" key through it. The static instance set in
 * pluginInitialize is exposed through getInstance, and the callback fields written by execute are
 * what the later event methods reply on.
 */
package com.braredex.cordova.plugins.sip;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.util.Log;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.CoreException;

public class SipPlugin extends CordovaPlugin {
	private static final String LOG_TAG = "SipPlugin";

	protected CordovaInterface mApp = null;

	/**
	 * Replaced on every execute call, so onRetrieveServiceStatus and onSipServiceError answer
	 * whichever action ran most recently.
	 */
	private CallbackContext callbackContext;
	/**
	 * Kept callback from "bind"; the event methods send through it, and onDestroy sets it to null.
	 */
	private CallbackContext boundCallback ;
	/**
	 * Not answered by sendDtmf on success; onDtmfSent resolves it once the service reports the
	 * tones were sent.
	 */
	private CallbackContext dtmfCallbackContext;
	private CallbackContext callLogsCallbackContext;
	private CallbackContext refreshContactsCallbackContext;
	private CallbackContext updateOnlineStatusCallbackContext;
	private CallbackContext activateIceCallbackContext;
	private CallbackContext activateStunCallbackContext;

	/**
	 * Set from bind's "foreground" flag, cleared by unbind, and handed to the service when
	 * answering a call.
	 */
	public boolean foregroundMode = false ;

	private static SipPlugin instance;
	/**
	 * True once startup has started the service; shutdown stops the service only while this is
	 * set, so a second shutdown does nothing.
	 */
	boolean mBound ;

	@Override
	protected void pluginInitialize() {
		super.pluginInitialize();
		// Makes the hardware volume keys adjust the voice-call stream while this activity is in
		// front.
		cordova.getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		instance = this ;
	}

	@Override
	public boolean execute(String action, final JSONArray args, CallbackContext callbackContext) throws JSONException {

		Log.d(LOG_TAG, "Executing "+action);
		boolean resultStatus = true ;

		this.callbackContext = callbackContext ;

		// Filled on the first execute; startup and shutdown need it to reach the activity.
		if (mApp == null) {
			mApp = this.cordova;
		}
		if (action.equals("init")) {
			Log.d(LOG_TAG, "Init...");			
			PluginResult r = new PluginResult(PluginResult.Status.OK);
			// Keeping the callback leaves the JavaScript side's init callback registered after
			// this OK reply.
			r.setKeepCallback(true);
			this.callbackContext.sendPluginResult(r);
			resultStatus = true;			
		}
		else if (action.equals("bind")) {
			Log.d(LOG_TAG, "Binding...");
			boundCallback = callbackContext ;
			// args[0] must be an object with a boolean "foreground"; if it is missing, getBoolean
			// throws JSONException out of execute before the service is started.
			foregroundMode = args.getJSONObject(0).getBoolean("foreground");
			Log.d(LOG_TAG, "foregroundMode : "+foregroundMode);
			startup();
			// NO_RESULT with keep sends nothing visible yet; the real events arrive later through
			// the on* methods on this same callback.
			PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
			r.setKeepCallback(true);
			this.boundCallback.sendPluginResult(r);
			resultStatus = true;
		}
		else {
			// Only clears the foreground flag; the service keeps running until onDestroy calls
			// shutdown.
			if (action.equals("unbind")) {
				Log.d(LOG_TAG, "unbind ...");
				foregroundMode = false;
				callbackContext.success();
			}
			else if (action.equals("register")) {
				Log.d(LOG_TAG, "register ...");
				// Positional arguments: username, password and domain, each read with getString,
				// which throws JSONException if an index is absent.
				final String username = args.getString(0);
				final String password = args.getString(1);
				final String domain = args.getString(2);

				try
				{
					updateSipProfile(username, password, domain, true);
					callbackContext.success();
				} catch (CoreException e) {
					Log.e(LOG_TAG, "Failed updating sip profile ...");
					callbackContext.error(e.getMessage());
				}
				resultStatus = true;
			}
			else if (action.equals("unregister")) {
				try
				{
					Log.d(LOG_TAG, "unregister ...");
					unregisterProfile();
					callbackContext.success();

				} catch (CoreException e) {
					callbackContext.error(e.getMessage());
				}
				resultStatus = true;
			}
			else if (action.equals("answer")) {				
				try
				{
					Log.d(LOG_TAG, "answer ...");
					answerCall();
					callbackContext.success();

				} catch (CoreException e) {
					callbackContext.error(e.getMessage());
				}
				resultStatus = true;
			}
			else if (action.equals("call")) {	
				Log.d(LOG_TAG, "call ...");
				final String callee = args.getString(0);

				try
				{
					makeCall(callee);
					callbackContext.success();

				} catch (CoreException e) {
					callbackContext.error(e.getMessage());
				}
				this.callbackContext.success();
				resultStatus = true;
			}
			else if (action.equals("end")) {
				Log.d(LOG_TAG, "end ...");

				try
				{
					endCall();
					callbackContext.success();

				} catch (CoreException e) {
					callbackContext.error(e.getMessage());
				}
				resultStatus = true;
			}
			else if (action.equals("toggleMute")) {
				try
				{
					Log.d(LOG_TAG, "toggleMute ...");
					toggleMute();
					callbackContext.success();

				} catch (CoreException e) {
					callbackContext.error(e.getMessage());
				}
				resultStatus = true;
			}
			else if (action.equals("toggleSpeakerMode")) {
				try
				{
					Log.d(LOG_TAG, "toggleSpeakerMode ...");
					toggleSpeakerMode();
					callbackContext.success();

				} catch (CoreException e) {
					callbackContext.error(e.getMessage());
				}
				resultStatus = true;
			}
			else if (action.equals("sendDtmf")) {	
				Log.d(LOG_TAG, "sendDtmf ...");

				dtmfCallbackContext = callbackContext ;
				final String dtmf = args.getString(0);
				// Membership is an exact, case-sensitive string match: "#" is found at index 11
				// and passes, while "a" or "12" return -1 and are rejected.
				final List<String> allowedDtmf = Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "#", "A", "B", "C", "D");
				final int index = allowedDtmf.indexOf(dtmf);
				if (index != -1) 
				{				
					try
					{
						// No success reply here; onDtmfSent sends it later on dtmfCallbackContext.
						sendDtmf(dtmf);
					} catch (CoreException e) {
						dtmfCallbackContext.error(e.getMessage());
					}
				}
				else 
				{
					dtmfCallbackContext.error("Unallowed Dtmf "+dtmf+" used.");
				}
				resultStatus = true;				
			}
			else if (action.equals("getStatus")) {
				Log.d(LOG_TAG, "getStatus ...");
				try
				{
					// The reply is sent by onRetrieveServiceStatus on the shared callbackContext,
					// with keep set to false.
					getStatus();
				} catch (CoreException e) {
					callbackContext.error(e.getMessage());
				}				
				resultStatus = true;
			}
			else if (action.equals("getCallLogs")) {
				Log.d(LOG_TAG, "getCallLogs ...");
				this.callLogsCallbackContext = callbackContext ;
				try
				{
					JSONArray r = SipService.getServiceObject().getCallLogs();
					PluginResult pr = new PluginResult(PluginResult.Status.OK, r);
					// Keeping the callback leaves the JavaScript side's callback registered after
					// the log array is delivered.
					pr.setKeepCallback(true);
					this.callLogsCallbackContext.sendPluginResult(pr);
				} catch (CoreException e) {
					this.callLogsCallbackContext.error(e.getMessage());
				}				
				resultStatus = true;
			}
			else if (action.equals("refreshContacts")) {
				Log.d(LOG_TAG, "refreshContacts ...");
				this.refreshContactsCallbackContext = callbackContext ;
				try
				{
					// The whole argument array goes to the service, which builds the contact array
					// returned to JavaScript.
					JSONArray r = SipService.getServiceObject().refreshContacts(args);
					PluginResult pr = new PluginResult(PluginResult.Status.OK, r);
					pr.setKeepCallback(true);
					this.refreshContactsCallbackContext.sendPluginResult(pr);
				} catch (JSONException e) {
					this.refreshContactsCallbackContext.error(e.getMessage());
				} catch (CoreException e) {
					this.refreshContactsCallbackContext.error(e.getMessage());
				}				
				resultStatus = true;
			}
			else if (action.equals("updateOnlineStatus")) {
				Log.d(LOG_TAG, "updateOnlineStatus ...");
				this.updateOnlineStatusCallbackContext = callbackContext ;
				try
				{
					String status = args.getString(0);
					SipService.getServiceObject().updateOnlineStatus(status);
					updateOnlineStatusCallbackContext.success();
				} catch (JSONException e) {
					this.updateOnlineStatusCallbackContext.error(e.getMessage());
				} 
				resultStatus = true;
			}
			else if (action.equals("activateIce")) {
				Log.d(LOG_TAG, "Activate ICE ...");
				this.activateIceCallbackContext = callbackContext;
				try
				{
					boolean status = args.getBoolean(0);
					SipService.getServiceObject().activateIce(status);
					activateIceCallbackContext.success();
				} catch (JSONException e) {
					this.activateIceCallbackContext.error(e.getMessage());
				}
				resultStatus = true;
			}
			else if (action.equals("setStunServer")) {
				Log.d(LOG_TAG, "Set stun server ...");
				this.activateStunCallbackContext = callbackContext;
				try
				{
					String server = args.getString(0);
					SipService.getServiceObject().setStunServer(server);
					activateStunCallbackContext.success();
				} catch (JSONException e) {
					this.activateStunCallbackContext.error(e.getMessage());
				}
				resultStatus = true;
			}
			else {
				// Returning false makes Cordova report the action as invalid to JavaScript.
				resultStatus = false;
			}
		}

		return resultStatus;		 
	}


	/**
	 * Adds "type": "onSipServiceReady" to the status JSON and sends it with keep on the bound
	 * channel.
	 */
	public void onSipServiceReady(SipService.ServiceStatus status) {
		if ( callbackContext != null )
		{
			Log.d(LOG_TAG, "On Sip Service Ready. Profile is '"+status.getLocalProfileUri()+"'");

			JSONObject obj = status.toJSON();
			try {
				obj.put("type", "onSipServiceReady");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PluginResult r = new PluginResult(PluginResult.Status.OK, obj);
			r.setKeepCallback(true);
			this.boundCallback.sendPluginResult(r);
		}
	}

	public void onSipServiceError(String message) {
		if ( callbackContext != null )
		{
			Log.d(LOG_TAG, "On Sip Service Error : "+message);
			PluginResult r = new PluginResult(PluginResult.Status.ERROR, message);
			// Not keeping the callback closes it on the JavaScript side; clearing the field makes
			// later errors send nothing until execute sets it again.
			r.setKeepCallback(false);
			callbackContext.sendPluginResult(r);
			callbackContext = null ;
		}
	}

	@Override
	public void onDestroy() {
		Log.d(LOG_TAG, "Destroying Sip Plugin");
		// Stop the service
		try {
			// shutdown comes first in the try block, so if it throws, mApp and boundCallback keep
			// their values.
			shutdown();
			mApp = null;
			boundCallback = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onSipProfileRegistered(String profileUri, long expiryTime) {
		Log.d(LOG_TAG, "On Sip Profile Registered : "+profileUri);
		JSONObject obj = new JSONObject() ;
		try {
			obj.put("localProfileUri", profileUri);
			obj.put("expiryTime", expiryTime);
			obj.put("type", "onRegistrationDone");			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PluginResult r = new PluginResult(PluginResult.Status.OK, obj);
		r.setKeepCallback(true);
		this.boundCallback.sendPluginResult(r);	
		Context context = this.cordova.getActivity(); 
		CharSequence text = "Connected as "+profileUri.substring(profileUri.indexOf(':')+1, profileUri.indexOf('@')); 
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}

	public void onSipRegistrationFailed(String profileUri, int reason, String message) {
		Log.d(LOG_TAG, "On Sip Registration Failed error(message="+message+",code="+reason+",profileUri="+profileUri);
		JSONObject obj = new JSONObject() ;
		try {
			obj.put("localProfileUri", profileUri);
			obj.put("errorCode", reason);
			obj.put("errorMessage", message);
			obj.put("type", "onRegistrationFailed");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// ERROR status but kept, so the bound channel stays open for later events after a failed
		// registration.
		PluginResult r = new PluginResult(PluginResult.Status.ERROR, obj);
		r.setKeepCallback(true);
		this.boundCallback.sendPluginResult(r);
		CharSequence text = "Disconnected : " + message;
		int duration = Toast.LENGTH_SHORT;
		Context context = this.cordova.getActivity();

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}

	public void onSipRegistering(String profileUri) {
		Log.d(LOG_TAG, "On Sip Registering");
		JSONObject obj = new JSONObject() ;
		try {
			obj.put("localProfileUri", profileUri);			
			obj.put("type", "onRegistrationProcessing");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Intermediate progress event; keep leaves the channel open for the registration outcome
		// that follows.
		PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT, obj);
		r.setKeepCallback(true);
		this.boundCallback.sendPluginResult(r);
	}

	public void onSipCallError(int reason, String message) {
		Log.d(LOG_TAG, "On Sip Call Error");
		JSONObject obj = new JSONObject() ;

		try {
			obj.put("errorCode", reason);
			obj.put("errorMessage", message);
			obj.put("type", "onCallError");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reported as ERROR but kept, so call failures do not close the event channel.
		PluginResult r = new PluginResult(PluginResult.Status.ERROR, obj);
		r.setKeepCallback(true);
		this.boundCallback.sendPluginResult(r);
	}

	public void onSipEvent(SipService.ServiceStatus status, String eventType) {
		Log.d(LOG_TAG, "onSipEvent : "+eventType);
		// A null status is replaced by a default ServiceStatus, so the event still carries the
		// status JSON plus its type.
		if ( status == null )
			status = new SipService.ServiceStatus();
		JSONObject obj = status.toJSON();
		try {
			obj.put("type", eventType);
		} catch (JSONException e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}
		PluginResult r = new PluginResult(PluginResult.Status.OK, obj);
		r.setKeepCallback(true);
		this.boundCallback.sendPluginResult(r);		
	}

	public void onRetrieveServiceStatus( SipService.ServiceStatus status) {
		Log.d(LOG_TAG, "On Sip Retrieve Service Status");
		PluginResult r = new PluginResult(PluginResult.Status.OK, status.toJSON());
		// Keep false makes this a final answer to the getStatus call.
		r.setKeepCallback(false);
		callbackContext.sendPluginResult(r);
	}

	public void onRinging(String peer) {
		Log.d(LOG_TAG, "Incoming Ringing");
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", "onRinging");
			obj.put("peerProfileUri", peer);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "onRinging: "+e.getMessage(), e);
		}

		PluginResult r = new PluginResult(PluginResult.Status.OK, obj);
		r.setKeepCallback(true);
		this.boundCallback.sendPluginResult(r);
	}


	public void onDtmfSent() {
		Log.d(LOG_TAG, "Dtmf success !");
		// Null until a sendDtmf action has been seen, so a report before any request is only
		// logged.
		if(this.dtmfCallbackContext != null)
		{
			dtmfCallbackContext.success();
		}
	}

	/**
	 * Starts SipService with an explicit intent on the activity, then records that in mBound so
	 * shutdown knows to stop it.
	 */
	public void startup() {
		Log.d(LOG_TAG, "Startup");
		Intent i = new Intent(this.mApp.getActivity(), SipService.class);
		this.mApp.getActivity().startService(i);
		mBound = true;
	}

	public void shutdown() throws CoreException {
		if (mBound) {
			final Intent i = new Intent(this.mApp.getActivity(), SipService.class);
			// Stop service
			this.mApp.getActivity().stopService(i);

			mBound = false;					
		}        
	}								

	/**
	 * All three strings must be non-empty; the exception text shows the username and password
	 * lengths and the domain. The service object must also exist before the profile is passed on.
	 */
	public void updateSipProfile(String username, String password, String domain, Boolean isIpv4)
			throws CoreException {
		// Ensure username/domain/password
		if (username.length() == 0 || domain.length() == 0 || password.length() == 0) {
			throw new CoreException("Wrong SIP profile parameters (" + username.length() + ", " + password.length() + ", " + domain);
		}
		Log.d(LOG_TAG, "Updating SIP profile (" + username + ", " + domain + ")");
		if ( SipService.getServiceObject() == null )
			throw new CoreException("SIP service is not running");
		SipService.getServiceObject().updateSipProfile(username, password, domain);
	}

	public void unregisterProfile() throws CoreException {
		Log.d(LOG_TAG, "Unregistering SIP profile");
		SipService.getServiceObject().closeCurrentProfile();
	}

	public void makeCall(String peerSipUri) throws CoreException {
		SipService.getServiceObject().makeCall(peerSipUri);
	}

	/**
	 * Passes the foreground flag from bind along with the answer request.
	 */
	public void answerCall() throws CoreException {
		SipService.getServiceObject().answerCall(foregroundMode);
	}

	public void endCall() throws CoreException {
		SipService.getServiceObject().endCall();
	}

	public void toggleMute() throws CoreException {
		SipService.getServiceObject().toggleMute();
	}

	public void toggleSpeakerMode() throws CoreException {
		SipService.getServiceObject().toggleSpeakerMode();
	}

	public void sendDtmf(String dtmf) throws CoreException {
		SipService.getServiceObject().sendDtmf(dtmf);
	}

	/**
	 * Reads the status from the service and replies at once through onRetrieveServiceStatus.
	 */
	public void getStatus() throws CoreException {
		final SipService.ServiceStatus s = SipService.getServiceObject().getServiceStatus();
		onRetrieveServiceStatus(s);
	}

	public void setUserAgent() throws CoreException, PackageManager.NameNotFoundException {
		SipService.getServiceObject().setUserAgent();
	}

	/**
	 * Returns the plugin most recently set up by pluginInitialize, or null before that has run.
	 */
	public static SipPlugin getInstance() {
		return instance;
	}

	@Override
	public void onResume(boolean multitasking) {
		Log.d(LOG_TAG, "onResume SipPlugin");
		super.onResume(multitasking);
	}
}
