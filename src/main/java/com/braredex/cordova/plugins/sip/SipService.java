/*
 * Runs a Linphone SIP core inside an Android service and passes call, registration and presence
 * events on to the Cordova plugin. onStartCommand calls initialize. On the first run, initialize
 * builds a core listener, creates the core from two config files in the app's files directory, and
 * schedules a timer whose ticks hand core.iterate() to the UI-thread dispatcher; on every run it
 * then starts the core and reports a ready status. The static instance, lc, mPlugin and mApp are
 * shared state: destroyService and destroyLinphoneCore clear them, and restartLinphoneCore tears
 * the core down and rebuilds it. Call state lives in fields (currentCall, callAnswered,
 * callEndedManually, speaker and mute flags) that both the listener and public methods such as
 * makeCall, answerCall and endCall update, and ServiceStatus is a parcelable, JSON-convertible
 * snapshot of it.
 */
package com.braredex.cordova.plugins.sip;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CordovaInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.Address;
import org.linphone.core.AuthInfo;
import org.linphone.core.AuthMethod;
import org.linphone.core.Call;
import org.linphone.core.CallLog;
import org.linphone.core.CallStats;
import org.linphone.core.ChatMessage;
import org.linphone.core.ChatRoom;
import org.linphone.core.ConfiguringState;
import org.linphone.core.Content;
import org.linphone.core.Core;
import org.linphone.core.CoreException;
import org.linphone.core.CoreListener;
import org.linphone.core.EcCalibratorStatus;
import org.linphone.core.Event;
import org.linphone.core.Factory;
import org.linphone.core.Friend;
import org.linphone.core.FriendList;
import org.linphone.core.GlobalState;
import org.linphone.core.InfoMessage;
import org.linphone.core.PresenceActivity;
import org.linphone.core.PresenceModel;
import org.linphone.core.ProxyConfig;
import org.linphone.core.PublishState;
import org.linphone.core.RegistrationState;
import org.linphone.core.SubscribePolicy;
import org.linphone.core.SubscriptionState;
import org.linphone.core.TransportType;
import org.linphone.core.Transports;
import org.linphone.core.VersionUpdateCheckResult;

public class SipService extends Service {

	Messenger mClient; //temporary place for messenger we should reply to
	/**
	 * Snapshot value built by getServiceStatus. Its fields start as false, empty strings and 0, so
	 * a snapshot taken with no current call keeps these defaults except for localProfileUri.
	 */
	public static class ServiceStatus implements Parcelable {
		private boolean isMuted = false;
		private boolean isInCall = false ;
		private boolean isSpeakerMode = false;
		private String localProfileUri = "";
		private String peerProfileUri = "";
		private int state = 0;
		private String stunServer = "";
		private boolean iceActivated = false;

		/**
		 * Required by the Parcelable contract: it rebuilds a status through the Parcel constructor
		 * below.
		 */
		public static final Parcelable.Creator<ServiceStatus> CREATOR = new Parcelable.Creator<ServiceStatus>() {
			public ServiceStatus createFromParcel(Parcel source) {
				return new ServiceStatus(source);
			}

			public ServiceStatus[] newArray(int size) {
				return new ServiceStatus[size];
			}
		};

		/**
		 * Reads fields in exactly the order writeToParcel writes them: the int state, two strings,
		 * four flag bytes, then the STUN server string. Changing either side without the other
		 * shifts every later field.
		 */
		public ServiceStatus(Parcel source) {
			state = source.readInt();
			localProfileUri = source.readString();
			peerProfileUri = source.readString();            
			isMuted = (source.readByte() != 0); //isMuted == true if byte != 0
			isInCall = (source.readByte() != 0); //isInCall == true if byte != 0
			isSpeakerMode = (source.readByte() != 0); //isSpeakerMode == true if byte != 0
			iceActivated = (source.readByte() != 0); //iceActivated == true if byte != 0
			stunServer = source.readString();
		}

		public ServiceStatus() {

		}

		// 99% of the time you can just ignore this
		public int describeContents() {
			return 0;
		}

		/**
		 * Each boolean is written as one byte of 1 or 0, and that is the format the Parcel
		 * constructor decodes.
		 */
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(state);     
			dest.writeString(localProfileUri);
			dest.writeString(peerProfileUri);
			dest.writeByte((byte) (isMuted ? 1 : 0)); //if isMuted == true, byte == 1
			dest.writeByte((byte) (isInCall ? 1 : 0)); //if isInCall == true, byte == 1
			dest.writeByte((byte) (isSpeakerMode ? 1 : 0)); //if isSpeakerMode == true, byte == 1
			dest.writeByte((byte) ( iceActivated ? 1 : 0)); //if iceActivated == true, byte == 1
			dest.writeString(stunServer);
		}

		public boolean isMuted() {
			return isMuted;
		}

		public void setMuted(boolean isMuted) {
			this.isMuted = isMuted;
		}

		public boolean isInCall() {
			return isInCall;
		}

		public void setInCall(boolean isInCall) {
			this.isInCall = isInCall;
		}

		public boolean isSpeakerMode() {
			return isSpeakerMode;
		}

		public void setSpeakerMode(boolean isSpeakerMode) {
			this.isSpeakerMode = isSpeakerMode;
		}

		public String getLocalProfileUri() {
			return localProfileUri;
		}
		
		public void setLocalProfileUri(String mLocalProfileUri) {
			this.localProfileUri = mLocalProfileUri;
		}
		
		public String getPeerProfileUri() {
			return peerProfileUri;
		}
		
		public void setPeerProfileUri(String mPeerProfileUri) {
			this.peerProfileUri = mPeerProfileUri;
		}
				
		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}
		
		public boolean getIceActivated() {
			return iceActivated;
		}
		
		public void setIceActivated(boolean iceActivated) {
			this.iceActivated=iceActivated;
		}
		
		public String getStunServer() {
			return stunServer;
		}
		
		public void setStunServer(String mStunServer) {
			this.stunServer = mStunServer;
		}
		
		/**
		 * These key names are what the plugin side receives. Any JSONException is only printed,
		 * and the object built so far is returned.
		 */
		public JSONObject toJSON() {
			JSONObject json = new JSONObject();
			try {
				json.put("isMuted",this.isMuted());
				json.put("isInCall", this.isInCall());
				json.put("isSpeakerMode", this.isSpeakerMode());
				json.put("state", this.getState());  
				json.put("localProfileUri", this.getLocalProfileUri());
				json.put("peerProfileUri", this.getPeerProfileUri());
				json.put("iceActivated", this.getIceActivated());
				json.put("stunServer", this.getStunServer());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}
	}

	// Identifiers that are used for notifications
	final static int NOTIF_SIP_ACCOUNT_REGISTERED = 100;
	/**
	 * Posted by showMissedCallNotication each time an unanswered incoming call ends;
	 * NOTIF_SIP_ACCOUNT_REGISTERED is the ongoing registration notification that
	 * showRegisteredNotification replaces in place.
	 */
	final static int NOTIF_MISSED_CALL = 101;
	final static int NOTIF_UNREAD_CHAT_MESSAGE = 101;

	// Identifies start service intent
	final static String INCOMING_CALL_IDENTIFIER = "com.braredex.cordova.plugins.sip.INCOMING_CALL";

	// Variable for logging
	private final static String LOG_TAG = "SipService";

	// Instance of the service itself, if service running
	protected static SipService instance = null;

	// Unique preferences file name for SIP service
	private final static String SIP_PROFILE_PREFERENCE_ID = "SipServicePreferences";

	/**
	 * The app's private files directory, set in initialize; both config file paths are built from
	 * it.
	 */
	private String basePath;
	/**
	 * Kept so that destroyLinphoneCore can remove this same listener object from the core.
	 */
	private CoreListener mListener;
	/**
	 * Drives the core's iterate loop; it is cancelled in destroyLinphoneCore.
	 */
	private Timer mTimer;
	/**
	 * The default system ringtone, loaded in onCreate. It is played for incoming calls and stopped
	 * on answer, end, release of the call or endCall.
	 */
	protected Ringtone ringtone;
	protected AudioManager mAudioManager;

	/**
	 * The shared core. It is null until initialize creates it and again after destroyLinphoneCore,
	 * and initialize only builds a new core, listener and timer while it is null.
	 */
	public static Core lc;
	/**
	 * The one call this service tracks. makeCall and the incoming-call handler only set it when it
	 * is null; the End, Released and Error handlers and endCall clear it.
	 */
	public Call currentCall;
	protected static SipPlugin mPlugin;
	protected static CordovaInterface mApp;
	public String mLinphoneConfigFile;
	private String mLinphoneFactoryConfigFile;
	/**
	 * Together with the call direction, these two flags decide at End whether a missed-call
	 * notification is shown. Both are reset after each End of the current call.
	 */
	protected boolean callEndedManually = false;
	protected boolean callAnswered = false;
	/**
	 * Local mirrors of the speaker and mute toggles. Toggling inverts the field and then applies
	 * it, so they match the device only while every change goes through toggleSpeakerMode and
	 * toggleMute.
	 */
	private boolean speakerMode = false;
	private boolean muteMode = false;
	/**
	 * Remembered when registration succeeds, so that a later failure or clear can still report an
	 * identity after the default proxy is gone.
	 */
	private Address currentIdentity = null;

	/**
	 * Only the first creation stores this object as instance, loads the ringtone and takes the
	 * plugin and Cordova interface from SipPlugin.getInstance(). If an instance already exists,
	 * the core is restarted instead.
	 */
	@Override
	public void onCreate() {		
		Log.d(LOG_TAG,"onCreate ...") ;

		if (instance == null) {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE); //Incoming call ringtone                   
			this.ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
			instance = this;
			if (mPlugin == null) {
				mPlugin = SipPlugin.getInstance();
				mApp=mPlugin.cordova;
			}
			Log.i(LOG_TAG,"onCreate done !") ;

		} else {	
			Log.w(LOG_TAG,"SipService already created !") ;
			restartLinphoneCore();
			// service already initialized
		}
	}

	/**
	 * Releases the core and clears the static references before the framework's own teardown.
	 */
	@Override
	public synchronized void onDestroy() {		
		Log.d(LOG_TAG, "onDestroy()");
		destroyService();
		super.onDestroy();
	}

	/**
	 * initialize runs on every start command. Its exceptions are only printed, so the service
	 * still logs that it started. START_STICKY asks the system to recreate the service if it is
	 * killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(LOG_TAG, "onStartCommand()");
		super.onStartCommand(intent, flags, startId);        		

		try {
			initialize();
		} catch (CoreException e) {
			e.printStackTrace();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.d(LOG_TAG, "SipService has started !");
		
		return START_STICKY;
	}

	/**
	 * Binding is not supported. Callers reach the running service through getServiceObject and the
	 * static core instead.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * The audio manager comes from the Cordova activity's context, so mApp must already be set by
	 * onCreate. The listener, core, timer and transports are created only when lc is null, while
	 * start, the notification and the ready event happen on every call.
	 */
	public void initialize() throws CoreException, NameNotFoundException {
		Log.d(LOG_TAG, "initialize()");		
		mAudioManager = (AudioManager) mApp.getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		if (lc == null) {
			mListener = new CoreListener() {
				
				@Override
				public void onTransferStateChanged(Core lc, Call transfered, Call.State new_call_state) {
					Log.d(LOG_TAG, "onTransferStateChanged : newCallState:"+new_call_state.toString());
				}
				
				@Override
				public void onFriendListCreated(Core lc, FriendList list) {
					Log.d(LOG_TAG, "onFriendListCreated : list:"+list.toString());
				}
				
				@Override
				public void onSubscriptionStateChanged(Core lc, Event lev, SubscriptionState state) {
					Log.d(LOG_TAG, "onSubscriptionStateChanged : lev:"+lev.toString()+", state:"+state.toString());
				}
				
				@Override
				public void onCallLogUpdated(Core lc, CallLog newcl) {
					Log.d(LOG_TAG, "onCallLogUpdated : newcl:"+newcl.toStr());
				}
				
				// Each state has its own independent if. OutgoingProgress becomes onCalling,
				// OutgoingRinging becomes onRingingBack, Connected becomes onCallEstablished, End
				// becomes onCallEnded and Error becomes onSipCallError.
				@Override
				public void onCallStateChanged(Core lc, Call call, Call.State cstate, String message) {
					Log.d(LOG_TAG, "onCallStateChanged : cstate:"+cstate.toString()+", message:"+message);
					if (cstate == Call.State.OutgoingInit) {
						// First state an outgoing call will go through
					}
					if (cstate == Call.State.OutgoingProgress) {
						Log.i(LOG_TAG, "Sip is calling " + call.getRemoteAddress().asStringUriOnly());
						ServiceStatus status = getServiceStatus();
						mPlugin.onSipEvent(status,"onCalling");
					}
					if (cstate == Call.State.OutgoingRinging) {
						Log.i(LOG_TAG, "Sip call ringing back");
						ServiceStatus status = getServiceStatus();
						mPlugin.onSipEvent(status,"onRingingBack");
					}
					// Only an incoming call that arrives while no call is tracked becomes
					// currentCall and brings up the host activity. A second concurrent call is
					// logged, yet it still plays the ringtone and reaches onRinging.
					if (cstate == Call.State.IncomingReceived) {						
						Log.i(LOG_TAG, call.getRemoteAddress().asStringUriOnly() + " is calling ... ");
						if (currentCall == null) {
							onIncomingReceived();
							currentCall = call;

							if (call.getSpeakerMuted()) toggleSpeakerMode();							
						} else {
							Log.w(LOG_TAG, "Already in call with " + currentCall.getRemoteAddress().asStringUriOnly());
						}						
						ringtone.play();																

						// If the device speakerphone is on while ringing, toggleSpeakerMode turns
						// it off; this also flips the speakerMode field.
						if (mAudioManager.isSpeakerphoneOn()) {
							toggleSpeakerMode();
						}
						mPlugin.onRinging(call.getRemoteContact());								
					}
					// Setting callAnswered here keeps the End branch from treating an answered
					// call as missed.
					if (cstate == Call.State.Connected) {
						Log.i(LOG_TAG, "Call has been established");
						callAnswered = true;
						currentCall = call;						
						ServiceStatus status = getServiceStatus();
						mPlugin.onSipEvent(status,"onCallEstablished");											
					}					
					// End is handled only for the tracked call. Mute and speaker are toggled back
					// first. For example, if the caller hangs up an incoming call before it is
					// answered and endCall was never called, both flags are false and the
					// direction is Incoming, so the missed-call notification is posted.
					if (cstate == Call.State.End) {                    	
						Log.i(LOG_TAG, "Call has been terminated");
						ringtone.stop();	
						if (call == currentCall) {
							if (call.getMicrophoneMuted()) toggleMute();
							if (call.getSpeakerMuted()) toggleSpeakerMode();							
							if (!callEndedManually && !callAnswered
									&& currentCall.getDir() == Call.Dir.Incoming)    {
								Log.d(LOG_TAG, "callEndedManually " + callEndedManually);
								showMissedCallNotication();
							}

							callEndedManually = false;
							callAnswered = false;
							currentCall = null;
							// The snapshot is taken after currentCall is cleared, so onCallEnded
							// carries no call fields, only the local profile URI.
							ServiceStatus status = getServiceStatus();
							if (mAudioManager.isSpeakerphoneOn()) {
							    toggleSpeakerMode();  
							}						
							mPlugin.onSipEvent(status,"onCallEnded");
						}  
					}
					// Terminates the released call. When it was the tracked call, or no call was
					// tracked, every call in the core is terminated and tracking is cleared.
					if (cstate == Call.State.Released) {
						Log.e(LOG_TAG, "Call released: " + message);
						call.terminate();
						if (currentCall == null || call == currentCall) {
							lc.terminateAllCalls();
							currentCall = null;
						}
					}
					// On error every call is terminated and tracking is cleared unconditionally
					// before the error state code and message go to the plugin.
					if (cstate == Call.State.Error) {
						Log.e(LOG_TAG, "Sip onError: " + message);
						call.terminate();
						lc.terminateAllCalls();
						currentCall = null;	    	    		
						mPlugin.onSipCallError(Call.State.Error.toInt(), message);	
					}																		

				}
				
				@Override
				public void onAuthenticationRequested(Core lc, AuthInfo authInfo, AuthMethod method) {
					Log.d(LOG_TAG, "onAuthenticationRequested : authInfo:"+authInfo.toString()+", method:"+method.toString());
				}
				
				@Override
				public void onNotifyPresenceReceivedForUriOrTel(Core lc, Friend lf, String uri_or_tel, PresenceModel presenceModel) {
					Log.d(LOG_TAG, "onNotifyPresenceReceivedForUriOrTel : friend:"+lf.toString()+", uriOrTel:"+uri_or_tel+", presenceModel:"+presenceModel.toString());
				}
				
				@Override
				public void onChatRoomStateChanged(Core lc, ChatRoom cr, ChatRoom.State state) {
					Log.d(LOG_TAG, "onChatRoomStateChanged : cr:"+cr.toString()+", state:"+state.toString());
				}
				
				@Override
				public void onBuddyInfoUpdated(Core lc, Friend lf) {
					Log.d(LOG_TAG, "onBuddyInfoUpdated : lf:"+lf.toString());
				}
				
				@Override
				public void onNetworkReachable(Core lc, boolean reachable) {
					Log.d(LOG_TAG, "onNetworkReachable : reachable:"+ reachable);
				}
				
				@Override
				public void onNotifyReceived(Core lc, Event lev, String notifiedEvent, Content body) {
					Log.d(LOG_TAG, "onNotifyReceived : lev:"+lev.toString()+", notifiedEvent:"+notifiedEvent+", body:"+body.toString());
				}
				
				@Override
				public void onNewSubscriptionRequested(Core lc, Friend lf, String url) {
					Log.d(LOG_TAG, "onNewSubscriptionRequested : lf:"+lf.toString()+", url:"+url);
				}
				
				@Override
				public void onCallStatsUpdated(Core lc, Call call, CallStats stats) {
					Log.d(LOG_TAG, "onCallStatsUpdated : stats:"+stats.toString());
				}
				
				@Override
				public void onNotifyPresenceReceived(Core lc, Friend lf) {
					Log.d(LOG_TAG, "onNotifyPresenceReceived : lf:"+lf.toString());
				}
				
				@Override
				public void onEcCalibrationAudioInit(Core lc) {
					Log.d(LOG_TAG, "onEcCalibrationAudioInit");
				}
				
				@Override
				public void onMessageReceived(Core lc, ChatRoom room, ChatMessage message) {
					Log.d(LOG_TAG, "onMessageReceived : room:"+room.toString()+", message:"+message.toString());
				}
				
				@Override
				public void onEcCalibrationResult(Core lc, EcCalibratorStatus status, int delay_ms) {
					Log.d(LOG_TAG, "onEcCalibrationResult : status:"+status.toString()+", delayMs:"+delay_ms);
				}
				
				@Override
				public void onSubscribeReceived(Core lc, Event lev, String subscribeEvent, Content body) {
					Log.d(LOG_TAG, "onSubscribeReceived : lev:"+lev.toString()+", subscribeEvent:"+subscribeEvent+", body:"+body);
				}
				
				@Override
				public void onInfoReceived(Core lc, Call call, InfoMessage msg) {
					Log.d(LOG_TAG, "onInfoReceived : msg:"+msg.toString());
				}
				
				@Override
				public void onChatRoomRead(Core lc, ChatRoom room) {
					Log.d(LOG_TAG, "onChatRoomRead : room:"+ room.toString());
				}
				
				// On Ok the service re-ensures registration, remembers the identity, reports it
				// with the proxy's expiry and shows the registered notification. On Failed or
				// Cleared it reports the current or remembered identity (or null) and drops the
				// memory. Progress and None update the plugin or the notification.
				@Override
				public void onRegistrationStateChanged(Core lc, ProxyConfig cfg, RegistrationState cstate, String message) {
					Log.d(LOG_TAG, "registrationState() : "+cstate.toString()+", message : "+message);
					if (cstate == RegistrationState.Ok && lc.getDefaultProxyConfig() != null) {
						lc.ensureRegistered();
						currentIdentity = lc.getDefaultProxyConfig().getIdentityAddress();
						mPlugin.onSipProfileRegistered(currentIdentity.asString(),lc.getDefaultProxyConfig().getExpires());		           
						showRegisteredNotification(true); 
					}
					if (cstate == RegistrationState.Failed || cstate == RegistrationState.Cleared) {
						Address identity;
						if (lc.getDefaultProxyConfig() != null) {
							identity = lc.getDefaultProxyConfig().getIdentityAddress();
						} else {
							identity = currentIdentity;
						}
						mPlugin.onSipRegistrationFailed(identity != null ? identity.toString() : null, cstate.toInt(), message);
						showRegisteredNotification(false);
						currentIdentity = null;
					}
					if (cstate == RegistrationState.Progress) {
						// Reports the default proxy's identity, or a fixed label when that proxy
						// has no identity address.
						if (lc.getDefaultProxyConfig().getIdentityAddress() != null) {
							mPlugin.onSipRegistering(lc.getDefaultProxyConfig().getIdentityAddress().toString());				
						} else {
							mPlugin.onSipRegistering("Default registration");
						}		
						Log.d(LOG_TAG, "Sip Registration is being processed !");
					}
					if (cstate == RegistrationState.None) { 
						showRegisteredNotification(false);					
					}	    		    	   	
					// The user agent is refreshed through the plugin after every registration
					// event; exceptions are only printed.
					try {
						mPlugin.setUserAgent();					
					} catch (CoreException e) {
						e.printStackTrace();
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFriendListRemoved(Core lc, FriendList list) {
					Log.d(LOG_TAG, "onFriendListRemoved : list:"+ list.toString());
				}
				
				@Override
				public void onReferReceived(Core lc, String referTo) {
					Log.d(LOG_TAG, "onReferReceived : referTo:"+referTo);
				}
				
				@Override
				public void onQrcodeFound(Core lc, String result) {
					Log.d(LOG_TAG, "onQrcodeFound : result:"+ result);
				}
				
				@Override
				public void onConfiguringStatus(Core lc, ConfiguringState status, String message) {
					Log.d(LOG_TAG, "onConfiguringStatus : status:"+status.toString()+", message:"+message);
				}
				
				@Override
				public void onCallCreated(Core lc, Call call) {
					Log.d(LOG_TAG, "onCallCreated : call:"+ call.toString());
				}
				
				@Override
				public void onPublishStateChanged(Core lc, Event lev, PublishState state) {
					Log.d(LOG_TAG, "onPublishStateChanged : lev:"+lev.toString()+", state:"+state.toString());
				}
				
				@Override
				public void onCallEncryptionChanged(Core lc, Call call, boolean on, String authenticationToken) {
					Log.d(LOG_TAG, "onCallEncryptionChanged : call:"+call.toString()+", on:"+on+", authenticationToken:"+ authenticationToken);
				}
				
				@Override
				public void onIsComposingReceived(Core lc, ChatRoom room) {
					Log.d(LOG_TAG, "onIsComposingReceived : room:"+ room.toString());
				}
				
				@Override
				public void onMessageReceivedUnableDecrypt(Core lc, ChatRoom room, ChatMessage message) {
					Log.d(LOG_TAG, "onMessageReceivedUnableDecrypt : room:"+ room.toString()+", message:"+ message.toString());
				}
				
				@Override
				public void onLogCollectionUploadProgressIndication(Core lc, int offset, int total) {
					Log.d(LOG_TAG, "onLogCollectionUploadProgressIndication: offset:"+offset+", total:"+total);
				}
				
				@Override
				public void onChatRoomSubjectChanged(Core lc, ChatRoom cr) {
					Log.d(LOG_TAG, "onChatRoomSubjectChanged : cr"+cr.toString());
				}
				
				@Override
				public void onVersionUpdateCheckResultReceived(Core lc, VersionUpdateCheckResult result, String version, String url) {
					Log.d(LOG_TAG, "onVersionUpdateCheckResultReceived : result:"+result.toString()+", version:"+version+", url:"+url);
				}
				
				@Override
				public void onEcCalibrationAudioUninit(Core lc) {
					Log.d(LOG_TAG, "onEcCalibrationAudioUninit");
				}
				
				@Override
				public void onGlobalStateChanged(Core lc, GlobalState gstate, String message) {
					Log.d(LOG_TAG, "globalState() : "+ gstate.toString());    			
				}
				
				@Override
				public void onLogCollectionUploadStateChanged(Core lc, Core.LogCollectionUploadState state, String info) {
					Log.d(LOG_TAG, "onLogCollectionUploadStateChanged : state:"+state.toString()+", info:"+info);
				}
				
				@Override
				public void onDtmfReceived(Core lc, Call call, int dtmf) {
					Log.d(LOG_TAG, "onDtmfReceived : call:"+call.toString()+", dtfm:"+dtmf);
				}
				
				@Override
				public void onChatRoomEphemeralMessageDeleted(Core lc, ChatRoom cr) {
					Log.d(LOG_TAG, "onChatRoomEphemeralMessageDeleted : cr:"+cr.toString());
				}
				
				@Override
				public void onMessageSent(Core lc, ChatRoom room, ChatMessage message) {
					Log.d(LOG_TAG, "onMessageSent : room:"+room.toString()+", message:"+message.toString());
				}
			};

			// createCore takes the writable config path first and the factory defaults path
			// second, and both files live in the app's files directory.
			basePath = getFilesDir().getAbsolutePath();
			mLinphoneFactoryConfigFile = basePath + "/linphonerc";		
			mLinphoneConfigFile = basePath + "/.linphonerc"; 			
			Log.d(LOG_TAG,"basePath : " + basePath);		    	
			lc = Factory.instance().createCore(mLinphoneConfigFile, mLinphoneFactoryConfigFile, this);
			// The timer thread does not call the core itself. Each tick hands iterate to
			// UIThreadDispatcher.dispatch, and the null check covers a core cleared by
			// destroyLinphoneCore between ticks.
			TimerTask lTask = new TimerTask() {
				@Override
				public void run() {
					UIThreadDispatcher.dispatch(new Runnable() {
						@Override
						public void run() {
							if (lc != null) {
								lc.iterate();
							}
						}
					});
				}
			};

			/*Timer used to iterate SIP */
			mTimer = new Timer("Linphone scheduler");
			// The first tick runs at once and the next every 20 ms, which is about 50 iterations
			// per second.
			mTimer.schedule(lTask, 0, 20);			

			Log.d(LOG_TAG, "Setting core listener");
			lc.addListener(mListener);	
			// Set the user agent of the Liblinphone Stack
			Log.d(LOG_TAG, "Setting user agent ...");
			setUserAgent();

			// DTMF digits are sent as SIP INFO messages instead of RFC 2833 events.
			lc.setUseInfoForDtmf(true);
			lc.setUseRfc2833ForDtmf(false);

			// UDP and TCP both listen on port 5161, and TLS is switched off with port 0.
			Transports t = lc.getTransports();
			t.setUdpPort(5161);
			t.setTcpPort(5161);	
			t.setTlsPort(0);
			lc.setTransports(t);	

			Factory.instance().setDebugMode(true, "DEBUG_LINPHONECORE ");
		}
		// Start the Linphone Stack
		lc.start();
		// Because this runs on every initialize, the notification reads "Not registered." until an
		// Ok registration event replaces it.
		showRegisteredNotification(false);
		Log.d(LOG_TAG, "Sending service status to plugin");
		// The plugin gets a fresh snapshot as soon as the core is running.
		ServiceStatus status = getServiceStatus();
		mPlugin.onSipServiceReady(status);
	}

	/**
	 * Restarts the linphone core
	 */
	public void restartLinphoneCore() {

		// The core is destroyed first so that lc is null and initialize builds a new core,
		// listener and timer. destroyLinphoneCore needs instance and lc to be non-null here.
		try {
			destroyLinphoneCore();
			initialize();
		} catch (CoreException e) {
			e.printStackTrace();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Destroy the whole service
	 */
	public static synchronized void destroyService() {
		// Acts only when both the instance and the core exist. It stops the core, releases it,
		// then clears the static references, so getServiceObject returns null afterwards.
		if (instance != null && lc != null) { 
			lc.stop();
			instance.destroyLinphoneCore();
			mApp = null;
			mPlugin = null;
			instance = null;
		}
	}

	/**
	 * Stops the core scheduler and releases the Linphone core
	 */
	public final synchronized void destroyLinphoneCore() {
		// The listener is removed and the notification cancelled before the timer stops. lc is
		// nulled in finally, so the reference is dropped even if cancel throws, and the timer
		// task's null check then stops iterating.
		lc.removeListener(mListener);
		instance.cancelRegisteredNotification();		

		try {
			mTimer.cancel();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			lc = null;
		}
	}

	/**
	 * Set the useragent for the Linphone Stack
	 * @throws NameNotFoundException
	 */
	public void setUserAgent() throws NameNotFoundException {        	
		// Get the version of your application
		String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		// When the package has no versionName, the versionCode written as a string is used
		// instead.
		if (version == null) {
			version = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
		}
		// The name of the current Wi-Fi network is part of the user agent
		WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE); 
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String wifiSSID = "";
		// getSSID returns the name wrapped in double quotes, so the first and last characters are
		// dropped; for example "HomeNet" with quotes (9 characters) gives substring(1, 8), which
		// is HomeNet. A result shorter than 2 characters leaves the SSID empty.
		if (wifiInfo.getSSID().length() >= 2) {
			// Remove the double quotes
			wifiSSID = wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length()-1);
		}        

		// The full descriptive string is the agent name, and the app version from above is passed
		// separately as the second argument.
		String customUserAgent = "Linphone-Android/" +lc.getVersion()+ " (Android " + Build.VERSION.RELEASE + 
				") SampleVoice/" +getPackageManager().getPackageInfo(getPackageName(), 0).versionName + 
				" (WIFI " +wifiSSID+ ") Linphone" ; 

		lc.setUserAgent(customUserAgent,version);
		Log.i(LOG_TAG, "User agent : " +customUserAgent);
	}    

	/**
	 * Resources are looked up by name in the host app's package. A missing title falls back to
	 * "SIP service", a missing icon leaves none, and a missing activity name leaves the intent
	 * without a component. The notification is ongoing and reuses one id, so each call replaces
	 * the previous one.
	 */
	private void showRegisteredNotification( boolean isRegistered) {			
		Log.d(LOG_TAG, "showRegisteredNotification()");
		int notification_icon_id = getResources().getIdentifier("notification_icon", "drawable", getPackageName());
		int activity_name_id = getResources().getIdentifier("activity_name", "string", getPackageName());

		String activityName = "SIP service";
		if (activity_name_id != 0) {
			activityName = getResources().getString(activity_name_id); 
		} else {
			Log.w(LOG_TAG, "showRegisteredNotification: activity_name is not defined in the strings");
		}
		String statusText = "Not registered.";		
		if (isRegistered) {
			SharedPreferences settings = getSharedPreferences(SIP_PROFILE_PREFERENCE_ID, Context.MODE_PRIVATE);
			String username = settings.getString("username", "");
			// The username comes from saveProfile's preferences and the domain from the default
			// proxy; for example, user 1001 on sip.example gives "Registered as 1001 on
			// sip.example".
			statusText = "Registered as " + username + " on " + lc.getDefaultProxyConfig().getDomain();
		}        
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
		.setContentTitle(activityName)
		.setContentText(statusText)
		.setAutoCancel(false)
		.setOngoing(true);
		if (notification_icon_id != 0) {
			mBuilder.setSmallIcon(notification_icon_id);
		}


		NotificationManager mNotificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notif = mBuilder.build();

		int activity_package_name_id = getResources().getIdentifier("activity_package_name", "string", getPackageName());
		Intent notificationIntent = new Intent();
		if (activity_package_name_id != 0) {
			notificationIntent.setComponent(new ComponentName(getPackageName(), getResources().getString(activity_package_name_id)));
		} else {
			Log.w(LOG_TAG, "showRegisteredNotification: activity_package_name is not defined in the strings");
		}

		// Request code 0 and flags 0, so repeated calls get the same PendingIntent for an equal
		// intent.
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
				0,
				notificationIntent,
				0);

		notif.contentIntent = contentIntent; //must set PendingIntent, otherwise won't show in notification panel

		mNotificationManager.notify(NOTIF_SIP_ACCOUNT_REGISTERED, notif);
	}

	/**
	 * Cancels the notification that is showed when the user register
	 */
	public void cancelRegisteredNotification() {
		NotificationManager mNotificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(NOTIF_SIP_ACCOUNT_REGISTERED);        
	}


	/**
	 * Does nothing when withBackGround is true or when there is no core or tracked call. Any
	 * exception from accept is only printed.
	 */
	public void answerCall(boolean withBackGround) {
		try {
			if (!withBackGround && lc != null && currentCall != null) {
				ringtone.stop();				
				currentCall.accept();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Reuses the existing default proxy object if there is one, otherwise a new one, then clears
	 * all proxies and auth infos and adds the configured proxy back as the default. Auth info is
	 * added only when a password is given.
	 */
	private void registerUser(String username, String password, String domain) throws CoreException {
		// Reuse the current default proxy if there is one, then clear the existing proxies
		ProxyConfig prxCfg = lc.createProxyConfig();
		if (lc.getDefaultProxyConfig() != null) {
			prxCfg = lc.getDefaultProxyConfig();
		}

		lc.clearProxyConfig();
		lc.clearAllAuthInfo();
		Log.i(LOG_TAG, "Proxy and AuthInfos cleared !");

		String identity = "sip:" + username + "@" + domain;

		Address address = Factory.instance().createAddress(identity);
		if (password != null) {
			AuthInfo authInfo = Factory.instance().createAuthInfo(address.getUsername(), 
					address.getUsername(), password, null, null, address.getDomain());
			lc.addAuthInfo(authInfo);
		}


		// create proxy config  	
		String proxy = "sip:" + address.getDomain();
		Address proxyAddr = Factory.instance().createAddress(proxy);
		
		// The server address uses TCP transport with port 0, and the route is set to the bare
		// domain.
		proxyAddr.setTransport(TransportType.Tcp);
		proxyAddr.setPort(0);
		
		prxCfg.setIdentityAddress(Factory.instance().createAddress(identity));
		prxCfg.setServerAddr(proxyAddr.asStringUriOnly());
		prxCfg.setRoute(address.getDomain());
		prxCfg.enableRegister(true);
		lc.addProxyConfig(prxCfg);
		// set the default proxy
		lc.setDefaultProxyConfig(prxCfg);
		Log.i(LOG_TAG, "DEFAULT PROXY SET");
		    		 
	}

	/**
	 * Registration is disabled through edit and done before the proxies are cleared. Nothing
	 * happens when the core is null.
	 */
	public void closeCurrentProfile() {
		Log.d(LOG_TAG, "closeCurrentProfile()");		
		if (lc != null) {
			ProxyConfig prxCfg = lc.getDefaultProxyConfig();
			if (prxCfg != null) {
				prxCfg.edit(); // start editing proxy configuration				
				prxCfg.enableRegister(false); // de-activate registration for this proxy
				prxCfg.done();	// de-activate				
			}
			lc.clearProxyConfig(); // clear existing proxies
		}
	}

	/**
	 * muteMode true disables the microphone; false enables it again.
	 */
	public void toggleMute() {
		Log.d(LOG_TAG, "Toggling Mute Microphone");
		muteMode = !muteMode; 
		lc.enableMic(!muteMode);
	}

	public void toggleSpeakerMode() {
		Log.d(LOG_TAG, "Toggling Speaker Mode to " + !speakerMode);
		speakerMode = !speakerMode; 
		mAudioManager.setSpeakerphoneOn(speakerMode);
	}


	public void makeCall(String number)	{
		Log.d(LOG_TAG, "Making a call to " + number);

		try {				
			if (currentCall != null) {
				Log.d(LOG_TAG, "Already in call with " + currentCall.getRemoteContact());

			} else {

				ProxyConfig prxCfg = lc.getDefaultProxyConfig();
				if (prxCfg != null) {
					RegistrationState state = prxCfg.getState();
					// Only make a call when the proxy is correctly registered
					if (state == RegistrationState.Ok) {
						Address destLinphoneAdress = Factory.instance().createAddress(number);						
						if (destLinphoneAdress!= null) {
							currentCall = lc.invite(destLinphoneAdress.asString());	                		
						} else {
							Log.d(LOG_TAG, "SipService call error: wrong format for " + number + ". Should be sip:0@sip.example for instance");
						}
					} 
				} else {
					Log.d(LOG_TAG, "No proxy !");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}     
	}

	/**
	 * Sets callEndedManually first so the End handler skips the missed-call notification. It then
	 * ends the tracked call, or the conference, or else every call, and clears tracking in every
	 * case.
	 */
	public void endCall() {
		Log.d(LOG_TAG, "endCall()");
		callEndedManually = true;
		if (lc != null && currentCall != null) {
			ringtone.stop();			
			currentCall.terminate();
			Log.d(LOG_TAG, "Call terminated !");
		} else if (lc.isInConference()) {
			//Ended by conference
			ringtone.stop();			
			lc.terminateConference();
			Log.d(LOG_TAG, "Conference terminated !");
		} else {
			//Other : we terminate all
			ringtone.stop();			
			lc.terminateAllCalls();
		}
		currentCall = null;
	}

	/**
	 * The old proxy is disabled and cleared first, then the credentials are stored (the
	 * notification text reads the username back), and then the new proxy is registered.
	 */
	public void updateSipProfile(String username, String password, String domain) {
		try {
			closeCurrentProfile();
			saveProfile(username, password, domain);
			registerUser(username, password, domain);


		} catch (CoreException coreException) {
			coreException.printStackTrace();
		}    	
	}


	/**
	 * Only the first character is sent; for example "12" sends '1'. It is also played locally for
	 * 100 ms, and only when a call is tracked and the core reports being in a call.
	 */
	public void sendDtmf(String dtmf){
		if (currentCall != null && lc.inCall()) {	    		
			Log.i(LOG_TAG, "Sending dtmf " + dtmf);
			currentCall.sendDtmf(dtmf.charAt(0));
			//play dtmf locally
			lc.playDtmf(dtmf.charAt(0),100);
			mPlugin.onDtmfSent();
		}
	}

	/**
	 * Builds one object per call log with duration, direction, the user parts of from and to, the
	 * start date and status. A JSONException ends the loop, and the entries built so far are
	 * returned.
	 */
	public JSONArray getCallLogs() throws CoreException {
		Log.d(LOG_TAG, "getCallLogs()");

		JSONArray callLogsJSON = new JSONArray();
		CallLog[] callLogs = lc.getCallLogs();
		Log.d(LOG_TAG, "Number of call logs : " + callLogs.length);

		try {
			for (int i=0; i < callLogs.length; i++) {
				JSONObject jsonMessage = new JSONObject();
				jsonMessage.put("duration", callLogs[i].getDuration());
				jsonMessage.put("direction", callLogs[i].getDir().toString());
				jsonMessage.put("from", callLogs[i].getFromAddress().getUsername());
						jsonMessage.put("to", callLogs[i].getToAddress().getUsername());
								jsonMessage.put("date", callLogs[i].getStartDate());
								jsonMessage.put("status", callLogs[i].getStatus().toString());
								callLogsJSON.put(jsonMessage);	
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}    

		return callLogsJSON;
	}

	/**
	 * commit writes synchronously, so the profile is stored before registerUser runs;
	 * showRegisteredNotification reads the username key back.
	 */
	public void saveProfile(String username, String password, String domain) {    	
		SharedPreferences settings = getSharedPreferences(SIP_PROFILE_PREFERENCE_ID, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("username", username);
		editor.putString("password", password);
		editor.putString("domain", domain);		    	        	        
		editor.commit();	      
	}

	/**
	 * Call fields are filled only while a call is tracked. The local profile URI is filled
	 * whenever a default proxy exists, even with no call.
	 */
	public ServiceStatus getServiceStatus() {		
		ServiceStatus status = new ServiceStatus();
		if (currentCall != null) {
			status.setMuted(muteMode);
			status.setInCall(lc.inCall());
			status.setState(currentCall.getState().toInt());
			if (currentCall.getRemoteContact() !=null) {
				status.setPeerProfileUri(currentCall.getRemoteContact());	
			}						
			status.setSpeakerMode(speakerMode);
			status.setStunServer(lc.getStunServer());
		} 
		if (lc != null && lc.getDefaultProxyConfig() != null){

			status.setLocalProfileUri(lc.getDefaultProxyConfig().getIdentityAddress().asString());

		} 		
		return status;

	}
	//Returns list of subscribed contacts with their activity status such as online, offline ...

	public JSONArray refreshContacts(JSONArray users) throws JSONException, CoreException {
		// For each user, the default friend list is searched by a ref key equal to the user
		// string. If nothing is found, a friend subscribing to sip:<user>, accepting incoming
		// subscriptions, is created and added. Nothing is returned without a friend list.
		Log.d(LOG_TAG, "refreshContacts()");

		JSONArray contactsStatus = new JSONArray();

		//Get friendlist
		FriendList friendList = lc.getDefaultFriendList();			
		Friend friend = null;
		for (int i=0; i < users.length(); i++) {
			if (friendList != null) {
				boolean isFriendAdded = false;						

				//Check if the user is already added to the subscription list
				Friend f = friendList.findFriendByRefKey(users.getString(i));
				Log.d(LOG_TAG, "friend : " + f);
				if (f != null) {
					isFriendAdded = true;
					friend = f;
				}
				if (!isFriendAdded) {
					Log.d(LOG_TAG, "Adding " + users.getString(i) + " to friend list");
					friend = lc.createFriendWithAddress("sip:" + users.getString(i));
					friend.edit(); 
					friend.enableSubscribes(true); // Helpful when used with proxy configuration 
					friend.setIncSubscribePolicy(SubscribePolicy.SPAccept);
					friend.setRefKey(users.getString(i)); 
					friend.done(); 

					friendList.addFriend(friend);
				}
				if (friend != null && friend.getPresenceModel() != null)   {

					//Retrieve the users status from the subscribed list
					JSONObject status = new JSONObject();
					status.put("name", users.getString(i).substring(0, users.getString(i).indexOf("@")));//remove the domain part
					status.put("status", friend.getPresenceModel().getActivity().getType().toString());
					contactsStatus.put(status);
					Log.d(LOG_TAG, "Presence status of " + users.getString(i).substring(0, users.getString(i).indexOf("@")) + " : " + friend.getPresenceModel().getActivity().getType().toString());

				}	
			}
		}
		return contactsStatus;
	}

	//Update the presence of the current user
	public void updateOnlineStatus(String status) {
		// The status string must match a PresenceActivity.Type constant name exactly, or valueOf
		// throws IllegalArgumentException. The activity description is left empty.
		PresenceModel presence = lc.createPresenceModelWithActivity(PresenceActivity.Type.valueOf(status),""); // or any other change in the presence model
		lc.setPresenceModel(presence);
		Log.d(LOG_TAG, "Status changed to  " + status);
	}

	// Called when presence received for a subscribed contact
	public void notifyPresenceReceived(Core lc, Friend lf) { 
		Log.d(LOG_TAG, "Presence status of " + lf.getAddress().asStringUriOnly().substring(lf.getAddress().asStringUriOnly().indexOf(":")+1,lf.getAddress().asStringUriOnly().indexOf("@"))
				+ " changed to " + lf.getPresenceModel().getActivity().toString());	 
	}

	// Called when subscription request was received
	public void newSubscriptionRequest(Core lc, Friend lf, String url) { 
		Log.d(LOG_TAG, "newSubscriptionRequest of " + lf.getRefKey());
	}

	/**
	 * Starts the host activity named by the activity_package_name string resource.
	 * FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a Service context.
	 */
	protected void onIncomingReceived() {
		//it is intended to launch the activity instance that receives this call

		int activity_package_name_id = getResources().getIdentifier("activity_package_name", "string", getPackageName());
		Intent notifyIntent =  new Intent().setComponent(new ComponentName(getPackageName(), getResources().getString(activity_package_name_id)))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(notifyIntent);

	}

	/**
	 * Uses the same resource lookups as the registered notification, but this one cancels itself
	 * when tapped, is not ongoing and is posted under NOTIF_MISSED_CALL.
	 */
	private void showMissedCallNotication() {
		int notification_icon_id = getResources().getIdentifier("notification_icon", "drawable", getPackageName());
		int activity_name_id = getResources().getIdentifier("activity_name", "string", getPackageName());

		String activityName = "SIP service";
		if (activity_name_id != 0) {
			activityName = getResources().getString(activity_name_id); 
		} else {
			Log.w(LOG_TAG, "showMissedCallNotication: activity_name is not defined in the strings");
		}
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
		.setContentTitle(activityName)
		.setContentText("You have missed a call")
		.setAutoCancel(true)
		.setOngoing(false);
		if (notification_icon_id != 0) {
			mBuilder.setSmallIcon(notification_icon_id);
		}

		NotificationManager mNotificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  

		Notification notif = mBuilder.build();

		int activity_package_name_id = getResources().getIdentifier("activity_package_name", "string", getPackageName());
		Intent notificationIntent = new Intent();
		if (activity_package_name_id != 0) {
			notificationIntent.setComponent(new ComponentName(getPackageName(), getResources().getString(activity_package_name_id)));
		} else {
			Log.w(LOG_TAG, "showRegisteredNotification: activity_package_name is not defined in the strings");
		}

		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
				0,
				notificationIntent,
				0);

		notif.contentIntent = contentIntent; //must set PendingIntent, otherwise won't show in notification panel

		mNotificationManager.notify(NOTIF_MISSED_CALL, notif);
	}


	/**
	 * Nothing changes unless a non-empty STUN server is already set, so setStunServer should run
	 * first. With one, ICE is enabled if requested; otherwise ICE is disabled and plain STUN is
	 * enabled.
	 */
	public void activateIce(boolean iceActivated) {
		if (iceActivated && lc.getStunServer() != null &&
				!lc.getStunServer().equals("")){
			//Use ice
			lc.getNatPolicy().enableIce(true);
		}else if (lc.getStunServer() != null && !lc.getStunServer().equals("")) {
			//Use Stun
			lc.getNatPolicy().enableIce(false);
			lc.getNatPolicy().enableStun(true);
		}else {
			Log.d(LOG_TAG, "nothing");
		}		
	}

	public void setStunServer(String stunServer) {
		lc.setStunServer(stunServer);	
	}

	/**
	 * Returns null before onCreate and after destroyService.
	 */
	public static SipService getServiceObject() {
		return instance;
	}   

	/**
	 * Synchronized on the class, the same lock that destroyService holds while it clears lc.
	 */
	public synchronized static Core getLc() {		
		return lc;
	}  
}
