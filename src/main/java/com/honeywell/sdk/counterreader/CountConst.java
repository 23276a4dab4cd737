package com.honeywell.sdk.counterreader;

/**
 * Holds the identifiers used to read device usage counters, plus two message codes for reporting
 * whether the counter reader came up. Counter identifiers run 1 to 163 with no gaps or duplicates,
 * so a new counter needs a number not already taken in that range.
 */
public class CountConst 
{
	/**
	 * The two message codes share their values 1 and 2 with the cold and warm boot counters; they
	 * must be told apart by context, never compared against counter identifiers.
	 */
	public static final int MESSAGE_COUNTER_READY = 1;
	public static final int MESSAGE_COUNTER_FAIL = 2;

	/**
	 * Declared without an initializer, so it holds 0 unless something assigns it, and 0 is not
	 * used by any other counter here.
	 */
	public static int OEM_HHP_COUNTER_RESERVED ;	//reserved
	/**
	 * The imager statistics occupy 151 to 163, directly after the second reserved slot at 150, and
	 * all of them are cleared on warm boot.
	 */
	public static int SPT_COUNTER_1D_READS = 151; // Successful or unsuccessful decode attempts on the 1D imager. Reset on warm boot
	public static int SPT_COUNTER_2D_READS = 152; // Successful or unsuccessful decode attempts on the 2D imager. Reset on warm boot
	public static int SPT_COUNTER_PDF_READS = 153; // Successful or unsuccessful decode attempts for PDF417 on the 2D imager. Reset on warm boot
	/**
	 * Unlike the other fields these are not final, so any code can reassign an identifier at run
	 * time and every later read of that counter will ask for the new number.
	 */
	public static int SPT_COUNTER_DECODE_ATTEMPTS = 154; //  Decode attempts (attempted decodes, similar to OEM_HHP_COUNTER_SCAN_KEYPRESS ) not using ANY iMotion event (currently this means not using gyroscope or accelerometers when guide-start is enabled. Reset on warm boot
	
	public static int SPT_COUNTER_NO_DECODES = 155;  // Decode attempts not resulting in a decode. Reset on warm boot.
	public static int SPT_COUNTER_GET_FRAME_CALLED = 156;  // Number of times GetFrame has been called. This is based on caller making the call so will indicate how program flows end to end. Note: this includes users manually issuing a read with pressing the scan key in a GUI app. Reset on warm boot.
	public static int SPT_COUNTER_FRAME_FAIL = 157; // Number of times the vpp_decode_do return value is used to signal a failed image capture. Reset on warm boot.
	public static int SPT_COUNTER_ATTEMPT_CANCELS = 158; //  Number of times an attempt is canceled due to aiming or triggering timeout when show image mode is enabled. Note this can incorrectly fluctuate for 1D firmware. Reset on warm boot.
	public static int SPT_COUNTER_ATTEMPT_TIMEOUT = 159; //  Number of times an attempt is timed out due to scanlimit timer reached before decoding. Note this can incorrectly fluctuate for 1D firmware. Reset on warm boot.
	
	/**
	 * The decode time counters are estimates in seconds, while the device power-on counters
	 * further down are in minutes; convert before comparing the two groups.
	 */
	public static int SPT_COUNTER_1D_DECODE_TIME = 160; //Total decode time of decodes in seconds (estimate) for 1D imager. Reset on warm boot
	/**
	 * The 2D total already includes PDF417 time, so adding this counter to the PDF counter below
	 * counts PDF417 decodes twice.
	 */
	public static int SPT_COUNTER_2D_DECODE_TIME = 161; // Total decode time of decodes (including PDF417) in seconds (estimate) for 2D imager. Reset on warm boot
	public static int SPT_COUNTER_PDF_DECODE_TIME = 162; // Total PDF417 decode time in seconds (estimate) for 2D imager. Reset on warm boot
	public static int SPT_COUNTER_NO_DECODE_TIME = 163; // Total time spent in reads deemed unsuccessful in seconds (estimate). Includes capture time and image processing time & attempt time. Reset on warm boot
	/**
	 * The device counters start here at 1 and continue in order up to 150.
	 */
	public static int OEM_HHP_COUNTER_COLD_BOOT=1;	//	Batt was removed or eroded
	public static int OEM_HHP_COUNTER_WARM_BOOT=2;	//	AC was lost or no keyboard event for preset time or BT disable at power-off
	public static int OEM_HHP_COUNTER_EEPROM_REPAIR=3;	//	Eeprom needed to be rebuilt
	public static int OEM_HHP_COUNTER_FACTORY_RESET=4;	//	Counts when a setting or string
	//	has been reset to the factory defaults
	public static int OEM_HHP_COUNTER_DOCK_COUNT=5;	//	Device has AC and is docked which may have been a battery change or
	//	a recharge during use
	public static int OEM_HHP_COUNTER_POWER_KEYPRESS=6;	//	On key presses including suspends and resumes
	/**
	 * Counts the same trigger events that the decode attempt counter at 154 is compared with, so
	 * the two together show how many attempts used motion events.
	 */
	public static int OEM_HHP_COUNTER_SCAN_KEYPRESS=7;	//	On ScanTriggered and ScanPreview event
	public static int OEM_HHP_COUNTER_LONG_TOUCH=8;	//	Touch/ Pen has been down for more than half a second
	// Keyboard matrix position counters
	public static int OEM_HHP_COUNTER_ROWA_COLUMN0=9;
	/**
	 * Keyboard matrix counters: six columns per row, rows A through H, so the identifier is 9 plus
	 * six times the row index plus the column, for example row C column 2 is 9 + 12 + 2 = 23.
	 */
	public static int OEM_HHP_COUNTER_ROWA_COLUMN1=10;
	public static int OEM_HHP_COUNTER_ROWA_COLUMN2=11;
	public static int OEM_HHP_COUNTER_ROWA_COLUMN3=12;
	public static int OEM_HHP_COUNTER_ROWA_COLUMN4=13;
	public static int OEM_HHP_COUNTER_ROWA_COLUMN5=14;
	public static int OEM_HHP_COUNTER_ROWB_COLUMN0=15;
	public static int OEM_HHP_COUNTER_ROWB_COLUMN1=16;
	public static int OEM_HHP_COUNTER_ROWB_COLUMN2=17;
	public static int OEM_HHP_COUNTER_ROWB_COLUMN3=18;
	public static int OEM_HHP_COUNTER_ROWB_COLUMN4=19;
	public static int OEM_HHP_COUNTER_ROWB_COLUMN5=20;
	public static int OEM_HHP_COUNTER_ROWC_COLUMN0=21;
	public static int OEM_HHP_COUNTER_ROWC_COLUMN1=22;
	public static int OEM_HHP_COUNTER_ROWC_COLUMN2=23;
	public static int OEM_HHP_COUNTER_ROWC_COLUMN3=24;
	public static int OEM_HHP_COUNTER_ROWC_COLUMN4=25;
	public static int OEM_HHP_COUNTER_ROWC_COLUMN5=26;
	public static int OEM_HHP_COUNTER_ROWD_COLUMN0=27;
	public static int OEM_HHP_COUNTER_ROWD_COLUMN1=28;
	public static int OEM_HHP_COUNTER_ROWD_COLUMN2=29;
	public static int OEM_HHP_COUNTER_ROWD_COLUMN3=30;
	public static int OEM_HHP_COUNTER_ROWD_COLUMN4=31;
	public static int OEM_HHP_COUNTER_ROWD_COLUMN5=32;
	public static int OEM_HHP_COUNTER_ROWE_COLUMN0=33;
	public static int OEM_HHP_COUNTER_ROWE_COLUMN1=34;
	public static int OEM_HHP_COUNTER_ROWE_COLUMN2=35;
	public static int OEM_HHP_COUNTER_ROWE_COLUMN3=36;
	public static int OEM_HHP_COUNTER_ROWE_COLUMN4=37;
	public static int OEM_HHP_COUNTER_ROWE_COLUMN5=38;
	public static int OEM_HHP_COUNTER_ROWF_COLUMN0=39;
	public static int OEM_HHP_COUNTER_ROWF_COLUMN1=40;
	public static int OEM_HHP_COUNTER_ROWF_COLUMN2=41;
	public static int OEM_HHP_COUNTER_ROWF_COLUMN3=42;
	public static int OEM_HHP_COUNTER_ROWF_COLUMN4=43;
	public static int OEM_HHP_COUNTER_ROWF_COLUMN5=44;
	public static int OEM_HHP_COUNTER_ROWG_COLUMN0=45;
	public static int OEM_HHP_COUNTER_ROWG_COLUMN1=46;
	public static int OEM_HHP_COUNTER_ROWG_COLUMN2=47;
	public static int OEM_HHP_COUNTER_ROWG_COLUMN3=48;
	public static int OEM_HHP_COUNTER_ROWG_COLUMN4=49;
	public static int OEM_HHP_COUNTER_ROWG_COLUMN5=50;
	public static int OEM_HHP_COUNTER_ROWH_COLUMN0=51;
	public static int OEM_HHP_COUNTER_ROWH_COLUMN1=52;
	public static int OEM_HHP_COUNTER_ROWH_COLUMN2=53;
	public static int OEM_HHP_COUNTER_ROWH_COLUMN3=54;
	public static int OEM_HHP_COUNTER_ROWH_COLUMN4=55;
	public static int OEM_HHP_COUNTER_ROWH_COLUMN5=56;
	// Key press counters
	public static int OEM_HHP_COUNTER_KEY_ESCAPE=57;
	/**
	 * The key counters follow the matrix block at 57 to 134 and are ordered by hardware position
	 * rather than alphabetically, so a lookup by letter needs this table rather than arithmetic.
	 */
	public static int OEM_HHP_COUNTER_KEY_TAB=58;
	public static int OEM_HHP_COUNTER_KEY_RIGHT=59;
	public static int OEM_HHP_COUNTER_KEY_UP=60;
	public static int OEM_HHP_COUNTER_KEY_LEFT=61;
	public static int OEM_HHP_COUNTER_KEY_SHIFT=62;
	public static int OEM_HHP_COUNTER_KEY_HHP_LIGHT=63;
	public static int OEM_HHP_COUNTER_KEY_6=64;
	public static int OEM_HHP_COUNTER_KEY_3=65;
	public static int OEM_HHP_COUNTER_KEY_ENTER=66;
	public static int OEM_HHP_COUNTER_KEY_2=67;
	public static int OEM_HHP_COUNTER_KEY_DOWN=68;
	public static int OEM_HHP_COUNTER_KEY_1=69;
	public static int OEM_HHP_COUNTER_KEY_INSERT=70;
	public static int OEM_HHP_COUNTER_KEY_9=71;
	public static int OEM_HHP_COUNTER_KEY_8=72;
	public static int OEM_HHP_COUNTER_KEY_5=73;
	public static int OEM_HHP_COUNTER_KEY_4=74;
	public static int OEM_HHP_COUNTER_KEY_7=75;
	public static int OEM_HHP_COUNTER_KEY_BACK=76;
	public static int OEM_HHP_COUNTER_KEY_SPACE=77;
	public static int OEM_HHP_COUNTER_KEY_E=78;
	public static int OEM_HHP_COUNTER_KEY_COMMA=79;
	public static int OEM_HHP_COUNTER_KEY_D=80;
	public static int OEM_HHP_COUNTER_KEY_0=81;
	public static int OEM_HHP_COUNTER_KEY_C=82;
	public static int OEM_HHP_COUNTER_KEY_PERIOD=83;
	public static int OEM_HHP_COUNTER_KEY_DELETE=84;
	public static int OEM_HHP_COUNTER_KEY_J=85;
	public static int OEM_HHP_COUNTER_KEY_I=86;
	public static int OEM_HHP_COUNTER_KEY_H=87;
	public static int OEM_HHP_COUNTER_KEY_B=88;
	public static int OEM_HHP_COUNTER_KEY_G=89;
	public static int OEM_HHP_COUNTER_KEY_F=90;
	public static int OEM_HHP_COUNTER_KEY_A=91;
	public static int OEM_HHP_COUNTER_KEY_N=92;
	public static int OEM_HHP_COUNTER_KEY_R=93;
	public static int OEM_HHP_COUNTER_KEY_M=94;
	public static int OEM_HHP_COUNTER_KEY_L=95;
	public static int OEM_HHP_COUNTER_KEY_Q=96;
	public static int OEM_HHP_COUNTER_KEY_P=97;
	public static int OEM_HHP_COUNTER_KEY_K=98;
	public static int OEM_HHP_COUNTER_KEY_Y=99;
	public static int OEM_HHP_COUNTER_KEY_T=100;
	public static int OEM_HHP_COUNTER_KEY_O=101;
	public static int OEM_HHP_COUNTER_KEY_S=102;
	public static int OEM_HHP_COUNTER_KEY_W=103;
	public static int OEM_HHP_COUNTER_KEY_V=104;
	public static int OEM_HHP_COUNTER_KEY_U=105;
	public static int OEM_HHP_COUNTER_KEY_Z=106;
	public static int OEM_HHP_COUNTER_KEY_X=107;
	public static int OEM_HHP_COUNTER_KEY_RED_KEY=108;
	public static int OEM_HHP_COUNTER_KEY_BLUE_KEY=109;
	public static int OEM_HHP_COUNTER_KEY_CONTROL=110;
	public static int OEM_HHP_COUNTER_KEY_NUM=111;
	public static int OEM_HHP_COUNTER_KEY_ALT=112;
	public static int OEM_HHP_COUNTER_KEY_F1=113;
	public static int OEM_HHP_COUNTER_KEY_F2=114;
	public static int OEM_HHP_COUNTER_KEY_F3=115;
	public static int OEM_HHP_COUNTER_KEY_F4=116;
	public static int OEM_HHP_COUNTER_KEY_ALPHA=117;
	public static int OEM_HHP_COUNTER_KEY_SOFT1=118;
	public static int OEM_HHP_COUNTER_KEY_SOFT2=119;
	public static int OEM_HHP_COUNTER_KEY_RIGHT_SIDE=120;
	public static int OEM_HHP_COUNTER_KEY_LEFT_SIDE=121;
	public static int OEM_HHP_COUNTER_KEY_VOLUMEUP=122;
	public static int OEM_HHP_COUNTER_KEY_VOLUMEDOWN=123;
	public static int OEM_HHP_COUNTER_KEY_TRIGGER=124;
	public static int OEM_HHP_COUNTER_KEY_SEND=125;
	public static int OEM_HHP_COUNTER_KEY_END=126;
	public static int OEM_HHP_COUNTER_KEY_ATTN=127;
	public static int OEM_HHP_COUNTER_KEY_PRIOR=128;
	public static int OEM_HHP_COUNTER_KEY_NEXT=129;
	public static int OEM_HHP_COUNTER_KEY_EXECUTE=130;
	public static int OEM_HHP_COUNTER_KEY_SELECT=131;
	public static int OEM_HHP_COUNTER_KEY_HOME=132;
	public static int OEM_HHP_COUNTER_KEY_UEND=133;
	public static int OEM_HHP_COUNTER_KEY_CANCEL=134;
	/**
	 * From here to 150 the counters measure durations in minutes or counts of power events instead
	 * of key presses.
	 */
	public static int OEM_HHP_COUNTER_POWERON_TIME_BT=135;
	//Duration in minutes the device has left the Bluetooth on
	public static int OEM_HHP_COUNTER_POWERON_TIME_GSM=136;
	//Duration in minutes the device has left the GSM on
	public static int OEM_HHP_COUNTER_POWERON_TIME_WIFI=137;
	//Duration in minutes the device has left the WiFi on
	public static int OEM_HHP_COUNTER_POWERON_TIME_GPS=138;
	//Duration in minutes the device has left the GPS on
	public static int OEM_HHP_COUNTER_POWERON_TIME_DISP_BKLGT=139;
	//Duration in minutes the device has left the Display Backlight
	//on
	public static int OEM_HHP_COUNTER_POWERON_TIME_KBD_BKLGT=140;
	//Duration in minutes the device has left the Keyboard
	//Backlight on
	public static int OEM_HHP_COUNTER_SUS_TIME=141;
	//Duration in minutes the device has been in suspend
	public static int OEM_HHP_COUNTER_ON_TIME=142;	//Duration
	//in minutes device on, not in suspend
	public static int OEM_HHP_COUNTER_SYS_TIME=143;	//Duration
	//in minutes device in standby or soft off
	public static int OEM_HHP_COUNTER_BATT_TIME=144;	//Duration
	//minutes of battery use
	public static int OEM_HHP_COUNTER_AC_TIME=145;	//Duration
	//minutes of AC power use
	public static int OEM_HHP_COUNTER_SUSRES_CYCLE=146;
	//Number of suspend/resume cycles
	public static int OEM_HHP_POWERON_TIME_FLASHLIGHT=147;
	//Duration in minutes the device has left the flashlight on
	public static int OEM_HHP_COUNTER_FREE_FALL=148;
	//Rapid sensor drop during G-sensor read
	public static int OEM_HHP_COUNTER_USB_TIME=149;	//Duration
	//in minutes in USB connected
	public static int OEM_HHP_COUNTER_RESERVED2=150;	//reserved
}
