package com.belsarel.caimoguChinese;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class attr {
	}
	public static final class drawable {
		public static final int appicon = 0x7f020000;
		public static final int gg_share = 0x7f020001;
	}
	public static final class string {
		public static final int app_id = 0x7f030001;
		public static final int app_name = 0x7f030000;
	}
}
