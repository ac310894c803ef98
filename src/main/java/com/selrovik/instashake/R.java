package com.selrovik.instashake;

/**
 * Wrapper class for resource identifiers
 */
public final class R {

	public static final class attr {
	}

	public static final class drawable {
		public static final int black_back=0x7f020000;
		public static final int fon1536=0x7f020001;
		public static final int ic_launcher=0x7f020002;
		public static final int imgbtn1=0x7f020003;
		public static final int imgbtn2=0x7f020004;
		public static final int imgplace3=0x7f020005;
		public static final int imgplace3b=0x7f020006;
		public static final int template_1=0x7f020007;
		public static final int template_1_dark=0x7f020008;
		public static final int template_2=0x7f020009;
		public static final int template_2_dark=0x7f02000a;
		public static final int template_3=0x7f02000b;
		public static final int template_3_dark=0x7f02000c;
		public static final int template_4=0x7f02000d;
		public static final int template_4_dark=0x7f02000e;
		public static final int template_5=0x7f02000f;
		public static final int template_5_dark=0x7f020010;
		public static final int template_6=0x7f020011;
		public static final int template_6_dark=0x7f020012;
		public static final int template_7=0x7f020013;
		public static final int template_7_dark=0x7f020014;
		public static final int v1=0x7f020015;
		public static final int v2=0x7f020016;
	}

	public static final class id {
		public static final int button1=0x7f070001;
		public static final int button2=0x7f070002;
		public static final int button3=0x7f070005;
		public static final int button4=0x7f070003;
		public static final int button5=0x7f070004;
		public static final int imageButton1=0x7f070006;
		public static final int imageButton2=0x7f070008;
		public static final int imageButton3=0x7f07000a;
		public static final int imageButton4=0x7f07000b;
		public static final int imageButton5=0x7f07000c;
		public static final int imageButton6=0x7f07000d;
		public static final int imageButton7=0x7f07000e;
		public static final int imageButton8=0x7f07000f;
		public static final int imageButton9=0x7f070009;
		public static final int imageView1=0x7f070000;
		public static final int item1=0x7f070010;
		public static final int seekBar1=0x7f070007;
	}

	public static final class layout {
		public static final int activity_editimage=0x7f030000;
		public static final int activity_imageedit=0x7f030001;
		public static final int activity_imageselect=0x7f030002;
		public static final int activity_imageselectv2=0x7f030003;
		public static final int activity_main2=0x7f030004;
	}

	public static final class menu {
		public static final int activity_imageedit=0x7f060000;
		public static final int activity_main=0x7f060001;
	}

	public static final class string {
		public static final int app_name=0x7f040000;
		public static final int hello_world=0x7f040001;
		public static final int menu_settings=0x7f040002;
	}

	public static final class style {
		public static final int AppBaseTheme=0x7f050000;
		public static final int AppTheme=0x7f050001;
	}
}
