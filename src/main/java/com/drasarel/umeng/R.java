package com.drasarel.umeng;

public final class R {
	public static final class string {

		public static final int UMAppUpdate = 0x7f0b0000;

		public static final int UMBreak_Network = 0x7f0b0001;

		public static final int UMDialog_InstallAPK = 0x7f0b0002;

		public static final int UMGprsCondition = 0x7f0b0003;

		public static final int UMIgnore = 0x7f0b0004;

		public static final int UMNewVersion = 0x7f0b0005;

		public static final int UMNotNow = 0x7f0b0006;

		public static final int UMTargetSize = 0x7f0b0007;

		public static final int UMToast_IsUpdating = 0x7f0b0008;

		public static final int UMUpdateCheck = 0x7f0b0009;

		public static final int UMUpdateContent = 0x7f0b000a;

		public static final int UMUpdateNow = 0x7f0b000b;

		public static final int UMUpdateSize = 0x7f0b000c;

		public static final int UMUpdateTitle = 0x7f0b000d;

		public static final int tb_munion_tip_download_prefix = 0x7f0b00d4;

		public static final int umeng_common_action_cancel = 0x7f0b00d8;

		public static final int umeng_common_action_continue = 0x7f0b00d9;

		public static final int umeng_common_action_info_exist = 0x7f0b00da;

		public static final int umeng_common_action_pause = 0x7f0b00db;

		public static final int umeng_common_download_failed = 0x7f0b00dc;

		public static final int umeng_common_download_finish = 0x7f0b00dd;

		public static final int umeng_common_download_notification_prefix = 0x7f0b00de;

		public static final int umeng_common_icon = 0x7f0b00df;

		public static final int umeng_common_info_interrupt = 0x7f0b00e0;

		public static final int umeng_common_network_break_alert = 0x7f0b00e1;

		public static final int umeng_common_patch_finish = 0x7f0b00e2;

		public static final int umeng_common_pause_notification_prefix = 0x7f0b00e3;

		public static final int umeng_common_silent_download_finish = 0x7f0b00e4;

		public static final int umeng_common_start_download_notification = 0x7f0b00e5;

		public static final int umeng_common_start_patch_notification = 0x7f0b00e6;

	}
	public static final class layout {
		public static final int tb_munion_aditem = 0x7f030088;
		public static final int tb_munion_adview = 0x7f030089;
		public static final int umeng_common_download_notification = 0x7f03008a;
		public static final int umeng_update_dialog = 0x7f03008b;
	}

	public static final class id {
		public static final int ad_image = 0x7f090190;
		public static final int loading = 0x7f090194;
		public static final int progress_frame = 0x7f090192;
		public static final int promoter_frame = 0x7f090191;
		public static final int status_msg = 0x7f090193;
		public static final int umeng_common_icon_view = 0x7f090195;
		public static final int umeng_common_notification = 0x7f090199;
		public static final int umeng_common_notification_controller = 0x7f090196;
		public static final int umeng_common_progress_bar = 0x7f09019c;
		public static final int umeng_common_progress_text = 0x7f09019b;
		public static final int umeng_common_rich_notification_cancel = 0x7f090198;
		public static final int umeng_common_rich_notification_continue = 0x7f090197;
		public static final int umeng_common_title = 0x7f09019a;
		public static final int umeng_update_content = 0x7f0901a0;
		public static final int umeng_update_frame = 0x7f09019d;
		public static final int umeng_update_id_cancel = 0x7f0901a3;
		public static final int umeng_update_id_check = 0x7f0901a1;
		public static final int umeng_update_id_close = 0x7f09019f;
		public static final int umeng_update_id_ignore = 0x7f0901a4;
		public static final int umeng_update_id_ok = 0x7f0901a2;
		public static final int umeng_update_wifi_indicator = 0x7f09019e;
	}

	public static final class drawable {
		public static final int tb_munion_icon = 0x7f0201f0;
		public static final int tb_munion_item_selector = 0x7f0201f1;
		public static final int umeng_common_gradient_green = 0x7f020279;
		public static final int umeng_common_gradient_orange = 0x7f02027a;
		public static final int umeng_common_gradient_red = 0x7f02027b;
		public static final int umeng_update_btn_check_off_focused_holo_light = 0x7f02027c;
		public static final int umeng_update_btn_check_off_holo_light = 0x7f02027d;
		public static final int umeng_update_btn_check_off_pressed_holo_light = 0x7f02027e;
		public static final int umeng_update_btn_check_on_focused_holo_light = 0x7f02027f;
		public static final int umeng_update_btn_check_on_holo_light = 0x7f020280;
		public static final int umeng_update_btn_check_on_pressed_holo_light = 0x7f020281;
		public static final int umeng_update_button_cancel_bg_focused = 0x7f020282;
		public static final int umeng_update_button_cancel_bg_normal = 0x7f020283;
		public static final int umeng_update_button_cancel_bg_selector = 0x7f020284;
		public static final int umeng_update_button_cancel_bg_tap = 0x7f020285;
		public static final int umeng_update_button_check_selector = 0x7f020286;
		public static final int umeng_update_button_close_bg_selector = 0x7f020287;
		public static final int umeng_update_button_ok_bg_focused = 0x7f020288;
		public static final int umeng_update_button_ok_bg_normal = 0x7f020289;
		public static final int umeng_update_button_ok_bg_selector = 0x7f02028a;
		public static final int umeng_update_button_ok_bg_tap = 0x7f02028b;
		public static final int umeng_update_close_bg_normal = 0x7f02028c;
		public static final int umeng_update_close_bg_tap = 0x7f02028d;
		public static final int umeng_update_dialog_bg = 0x7f02028e;
		public static final int umeng_update_title_bg = 0x7f02028f;
		public static final int umeng_update_wifi_disable = 0x7f020290;
	}

	public static final class color {
		public static final int tb_munion_item_force = 0x7f070042;
	}
}
