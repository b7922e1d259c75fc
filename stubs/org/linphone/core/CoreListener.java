/*
 * Stand-in for the Linphone SDK (org.linphone.core), which no registry here serves: what a core reports.
 * Every method has an empty default body, so a listener overrides only what it uses.
 */
package org.linphone.core;

/**
 * Unlike the SDK's CoreListener, whose methods are abstract and whose empty bodies come from its
 * separate CoreListenerStub class, this stub gives every method a default body. So code that
 * builds here by implementing only some methods would not compile against the SDK.
 */
public interface CoreListener {
	default void onTransferStateChanged(Core lc, Call transfered, Call.State new_call_state) {
	}

	default void onFriendListCreated(Core lc, FriendList list) {
	}

	default void onSubscriptionStateChanged(Core lc, Event lev, SubscriptionState state) {
	}

	default void onCallLogUpdated(Core lc, CallLog newcl) {
	}

	default void onCallStateChanged(Core lc, Call call, Call.State cstate, String message) {
	}

	default void onAuthenticationRequested(Core lc, AuthInfo authInfo, AuthMethod method) {
	}

	default void onNotifyPresenceReceivedForUriOrTel(Core lc, Friend lf, String uri_or_tel, PresenceModel presenceModel) {
	}

	default void onChatRoomStateChanged(Core lc, ChatRoom cr, ChatRoom.State state) {
	}

	default void onBuddyInfoUpdated(Core lc, Friend lf) {
	}

	default void onNetworkReachable(Core lc, boolean reachable) {
	}

	default void onNotifyReceived(Core lc, Event lev, String notifiedEvent, Content body) {
	}

	default void onNewSubscriptionRequested(Core lc, Friend lf, String url) {
	}

	default void onCallStatsUpdated(Core lc, Call call, CallStats stats) {
	}

	default void onNotifyPresenceReceived(Core lc, Friend lf) {
	}

	default void onEcCalibrationAudioInit(Core lc) {
	}

	default void onMessageReceived(Core lc, ChatRoom room, ChatMessage message) {
	}

	default void onEcCalibrationResult(Core lc, EcCalibratorStatus status, int delay_ms) {
	}

	default void onSubscribeReceived(Core lc, Event lev, String subscribeEvent, Content body) {
	}

	default void onInfoReceived(Core lc, Call call, InfoMessage msg) {
	}

	default void onChatRoomRead(Core lc, ChatRoom room) {
	}

	default void onRegistrationStateChanged(Core lc, ProxyConfig cfg, RegistrationState cstate, String message) {
	}

	default void onFriendListRemoved(Core lc, FriendList list) {
	}

	default void onReferReceived(Core lc, String referTo) {
	}

	default void onQrcodeFound(Core lc, String result) {
	}

	default void onConfiguringStatus(Core lc, ConfiguringState status, String message) {
	}

	default void onCallCreated(Core lc, Call call) {
	}

	default void onPublishStateChanged(Core lc, Event lev, PublishState state) {
	}

	default void onCallEncryptionChanged(Core lc, Call call, boolean on, String authenticationToken) {
	}

	default void onIsComposingReceived(Core lc, ChatRoom room) {
	}

	default void onMessageReceivedUnableDecrypt(Core lc, ChatRoom room, ChatMessage message) {
	}

	default void onLogCollectionUploadProgressIndication(Core lc, int offset, int total) {
	}

	default void onChatRoomSubjectChanged(Core lc, ChatRoom cr) {
	}

	default void onVersionUpdateCheckResultReceived(Core lc, VersionUpdateCheckResult result, String version, String url) {
	}

	default void onEcCalibrationAudioUninit(Core lc) {
	}

	default void onGlobalStateChanged(Core lc, GlobalState gstate, String message) {
	}

	default void onLogCollectionUploadStateChanged(Core lc, Core.LogCollectionUploadState state, String info) {
	}

	default void onDtmfReceived(Core lc, Call call, int dtmf) {
	}

	default void onChatRoomEphemeralMessageDeleted(Core lc, ChatRoom cr) {
	}

	default void onMessageSent(Core lc, ChatRoom room, ChatMessage message) {
	}
}
