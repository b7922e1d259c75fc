package com.lormevel;

public final class R {
	public static final class bool {
		public static final int allow_ringing_while_early_media=0x7f010000;
		public static final int isTablet=0x7f010001;
		public static final int screen_rotation=0x7f010002;
		public static final int use_linphonecore_ringing=0x7f010003;
	}
	public static final class drawable {
		public static final int notification_icon=0x7f020000;
		public static final int screen=0x7f020001;
	}
	public static final class mipmap {
		public static final int icon=0x7f030000;
	}
	public static final class raw {
		public static final int error=0x7f040000;
		public static final int incoming_chat=0x7f040001;
		public static final int linphonehistory=0x7f040002;
		public static final int linphonerc=0x7f040003;
		public static final int linphonerc_default=0x7f040004;
		public static final int linphonerc_factory=0x7f040005;
		public static final int lpconfig=0x7f040006;
		public static final int oldphone_mono=0x7f040007;
		public static final int ringback=0x7f040008;
		public static final int rootca=0x7f040009;
		public static final int toy_mono=0x7f04000a;
	}
	public static final class string {
		public static final int activity_name=0x7f050000;
		public static final int activity_package_name=0x7f050001;
		public static final int answer_icon=0x7f050002;
		public static final int app_name=0x7f050003;
		public static final int call_update_desc=0x7f050004;
		public static final int call_update_no=0x7f050005;
		public static final int call_update_title=0x7f050006;
		public static final int call_update_yes=0x7f050007;
		public static final int couldnt_accept_call=0x7f050008;
		public static final int decline_icon=0x7f050009;
		public static final int downgrade=0x7f05000a;
		public static final int error_low_bandwidth=0x7f05000b;
		public static final int hangup=0x7f05000c;
		public static final int in_call_activity_name=0x7f05000d;
		public static final int incoming_call_activity_name=0x7f05000e;
		public static final int launcher_name=0x7f05000f;
		public static final int linphone_sdk_branch=0x7f050010;
		public static final int linphone_sdk_version=0x7f050011;
		public static final int microphone=0x7f050012;
		public static final int microphone_muted=0x7f050013;
		public static final int speaker_off=0x7f050014;
		public static final int speaker_on=0x7f050015;
		public static final int switch_camera=0x7f050016;
		public static final int upgrade=0x7f050017;
	}
	public static final class style {

		public static final int Default=0x7f060000;


		public static final int FullScreen=0x7f060001;


		public static final int NoTitle=0x7f060002;

	}
	public static final class xml {
		public static final int config=0x7f070000;
	}

}
