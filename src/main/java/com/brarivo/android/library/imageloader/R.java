package com.brarivo.android.library.imageloader;

public final class R {
	private R() {
	}

	public static final class layout {
		private layout() {
		}

		public static final int anl_common_picture_item = 0x7f09001c;
		public static final int anl_common_picture_viewer = 0x7f09001d;
	}

	public static final class id {
		private id() {
		}

		public static final int image = 0x7f07005d;
		public static final int indicator = 0x7f07005e;
		public static final int loading = 0x7f07006a;
		public static final int pager = 0x7f070079;
	}

	public static final class string {
		private string() {
		}

		public static final int app_name = 0x7f0c0028;
		public static final int anl_viewpager_indicator = 0x7f0c0027;
	}
}
