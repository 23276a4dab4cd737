/*
 * Connects to an Android bound service, found through the readcounter intent action, and reads
 * device counters from it through the ISystemOperation binder interface. The constructor only
 * starts an asynchronous bind. When mConnection later receives the binder, it stores the proxy in
 * mCounterService and at once calls refreshCounters, which posts the outcome to the caller's
 * Handler. refreshCounters and readCounter both depend on mCounterService. While it is null
 * (before the connection arrives, after a disconnect, or when no service matched the action), they
 * fall back to message 2 or -1. unbindDecoderService releases the binding that the constructor
 * made.
 */
package com.honeywell.sdk.counterreader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.honeywell.tools.honsystemservice.ISystemOperation;

public class CounterReader {
    public static int SLOT_TYPE_OEM = 1;
    public static int SLOT_TYPE_SPT = 2;
    public static int SLOT_TYPE_USER = 3;

    /**
     * The same action string is used twice: first to look up a matching service, then to build the
     * bind intent. It must match the intent filter that the counter service declares.
     */
    private final String ACTION_READER = "android.intent.action.readcounter";
    private final String TAG = "CounterReader";
    /**
     * Kept only so that unbindDecoderService unbinds through the same Context that made the
     * binding.
     */
    private Context mContext;
    /**
     * Null until onServiceConnected stores the proxy, and set back to null on disconnect. Every
     * public call checks it before use, so it doubles as the "connected" flag.
     */
    private ISystemOperation mCounterService = null;
    /**
     * Receives the empty messages 1 and 2 from refreshCounters. Because refreshCounters also runs
     * on connection, a null handler would throw a NullPointerException inside that callback.
     */
    private Handler mHandler;

    /**
     * Each row holds four strings: a name, the id as a decimal string, and two empty fields. The
     * concatenation turns 0x000A into "10", not "0x000A". The SPT rows restart at 1, so an id
     * appears in both groups and only its position in the table tells the group. Two rows have an
     * empty name.
     */
    private static String[][] ALL_COUNTERS = {
            {"", "" + 0x0000, "", ""},
            {"OEM_COLD_BOOT",              "" + 0x0001, "", ""},
            {"OEM_WARM_BOOT",              "" + 0x0002, "", ""},
            {"OEM_EEPROM_REPAIR",          "" + 0x0003, "", ""},
            {"OEM_FACTORY_RESET",          "" + 0x0004, "", ""},
            {"OEM_DOCK_COUNT",             "" + 0x0005, "", ""},
            {"OEM_POWER_KEYPRESS",         "" + 0x0006, "", ""},
            {"OEM_SCAN_KEYPRESS",          "" + 0x0008, "", ""},
            {"OEM_LONG_TOUCH",             "" + 0x0009, "", ""},
            {"OEM_ROWA_COLUMN0",           "" + 0x000A, "", ""},
            {"OEM_ROWA_COLUMN1",           "" + 0x000B, "", ""},
            {"OEM_ROWA_COLUMN2",           "" + 0x000C, "", ""},
            {"OEM_ROWA_COLUMN3",           "" + 0x000D, "", ""},
            {"OEM_ROWA_COLUMN4",           "" + 0x000E, "", ""},
            {"OEM_ROWA_COLUMN5",           "" + 0x000F, "", ""},
            {"OEM_ROWB_COLUMN0",           "" + 0x001A, "", ""},
            {"OEM_ROWB_COLUMN1",           "" + 0x001B, "", ""},
            {"OEM_ROWB_COLUMN2",           "" + 0x001C, "", ""},
            {"OEM_ROWB_COLUMN3",           "" + 0x001D, "", ""},
            {"OEM_ROWB_COLUMN4",           "" + 0x001E, "", ""},
            {"OEM_ROWB_COLUMN5",           "" + 0x001F, "", ""},
            {"OEM_ROWC_COLUMN0",           "" + 0x002A, "", ""},
            {"OEM_ROWC_COLUMN1",           "" + 0x002B, "", ""},
            {"OEM_ROWC_COLUMN2",           "" + 0x002C, "", ""},
            {"OEM_ROWC_COLUMN3",           "" + 0x002D, "", ""},
            {"OEM_ROWC_COLUMN4",           "" + 0x002E, "", ""},
            {"OEM_ROWC_COLUMN5",           "" + 0x002F, "", ""},
            {"OEM_ROWD_COLUMN0",           "" + 0x003A, "", ""},
            {"OEM_ROWD_COLUMN1",           "" + 0x003B, "", ""},
            {"OEM_ROWD_COLUMN2",           "" + 0x003C, "", ""},
            {"OEM_ROWD_COLUMN3",           "" + 0x003D, "", ""},
            {"OEM_ROWD_COLUMN4",           "" + 0x003E, "", ""},
            {"OEM_ROWD_COLUMN5",           "" + 0x003F, "", ""},
            {"OEM_ROWE_COLUMN0",           "" + 0x004A, "", ""},
            {"OEM_ROWE_COLUMN1",           "" + 0x004B, "", ""},
            {"OEM_ROWE_COLUMN2",           "" + 0x004C, "", ""},
            {"OEM_ROWE_COLUMN3",           "" + 0x004D, "", ""},
            {"OEM_ROWE_COLUMN4",           "" + 0x004E, "", ""},
            {"OEM_ROWE_COLUMN5",           "" + 0x004F, "", ""},
            {"OEM_ROWF_COLUMN0",           "" + 0x005A, "", ""},
            {"OEM_ROWF_COLUMN1",           "" + 0x005B, "", ""},
            {"OEM_ROWF_COLUMN2",           "" + 0x005C, "", ""},
            {"OEM_ROWF_COLUMN3",           "" + 0x005D, "", ""},
            {"OEM_ROWF_COLUMN4",           "" + 0x005E, "", ""},
            {"OEM_ROWF_COLUMN5",           "" + 0x005F, "", ""},
            {"OEM_ROWG_COLUMN0",           "" + 0x006A, "", ""},
            {"OEM_ROWG_COLUMN1",           "" + 0x006B, "", ""},
            {"OEM_ROWG_COLUMN2",           "" + 0x006C, "", ""},
            {"OEM_ROWG_COLUMN3",           "" + 0x006D, "", ""},
            {"OEM_ROWG_COLUMN4",           "" + 0x006E, "", ""},
            {"OEM_ROWG_COLUMN5",           "" + 0x006F, "", ""},
            {"OEM_ROWH_COLUMN0",           "" + 0x007A, "", ""},
            {"OEM_ROWH_COLUMN1",           "" + 0x007B, "", ""},
            {"OEM_ROWH_COLUMN2",           "" + 0x007C, "", ""},
            {"OEM_ROWH_COLUMN3",           "" + 0x007D, "", ""},
            {"OEM_ROWH_COLUMN4",           "" + 0x007E, "", ""},
            {"OEM_ROWH_COLUMN5",           "" + 0x007F, "", ""},
            {"OEM_KEY_ESCAPE",             "" + 0x0080, "", ""},
            {"OEM_KEY_TAB",                "" + 0x0081, "", ""},
            {"OEM_KEY_RIGHT",              "" + 0x0082, "", ""},
            {"OEM_KEY_UP",                 "" + 0x0083, "", ""},
            {"OEM_KEY_LEFT",               "" + 0x0084, "", ""},
            {"OEM_KEY_SHIFT",              "" + 0x0085, "", ""},
            {"OEM_KEY_HHP_LIGHT",          "" + 0x0086, "", ""},
            {"OEM_KEY_6",                  "" + 0x0087, "", ""},
            {"OEM_KEY_3",                  "" + 0x0088, "", ""},
            {"OEM_KEY_ENTER",              "" + 0x0089, "", ""},
            {"OEM_KEY_2",                  "" + 0x008A, "", ""},
            {"OEM_KEY_DOWN",               "" + 0x008B, "", ""},
            {"OEM_KEY_1",                  "" + 0x008C, "", ""},
            {"OEM_KEY_INSERT",             "" + 0x008D, "", ""},
            {"OEM_KEY_9",                  "" + 0x008E, "", ""},
            {"OEM_KEY_8",                  "" + 0x008F, "", ""},
            {"OEM_KEY_5",                  "" + 0x0090, "", ""},
            {"OEM_KEY_4",                  "" + 0x0091, "", ""},
            {"OEM_KEY_7",                  "" + 0x0092, "", ""},
            {"OEM_KEY_BACK",               "" + 0x0093, "", ""},
            {"OEM_KEY_SPACE",              "" + 0x0094, "", ""},
            {"OEM_KEY_E",                  "" + 0x0095, "", ""},
            {"OEM_KEY_COMMA",              "" + 0x0096, "", ""},
            {"OEM_KEY_D",                  "" + 0x0097, "", ""},
            {"OEM_KEY_0",                  "" + 0x0098, "" ,""},
            {"OEM_KEY_C",                  "" + 0x0099, "", ""},
            {"OEM_KEY_PERIOD",             "" + 0x009A, "", ""},
            {"OEM_KEY_DELETE",             "" + 0x009B, "", ""},
            {"OEM_KEY_J",                  "" + 0x009C, "", ""},
            {"OEM_KEY_I",                  "" + 0x009D, "", ""},
            {"OEM_KEY_H",                  "" + 0x009E, "", ""},
            {"OEM_KEY_B",                  "" + 0x009F, "", ""},
            {"OEM_KEY_G",                  "" + 0x00A0, "", ""},
            {"OEM_KEY_F",                  "" + 0x00A1, "", ""},
            {"OEM_KEY_A",                  "" + 0x00A2, "", ""},
            {"OEM_KEY_N",                  "" + 0x00A3, "", ""},
            {"OEM_KEY_R",                  "" + 0x00A4, "", ""},
            {"OEM_KEY_M",                  "" + 0x00A5, "", ""},
            {"OEM_KEY_L",                  "" + 0x00A6, "", ""},
            {"OEM_KEY_Q",                  "" + 0x00A7, "", ""},
            {"OEM_KEY_P",                  "" + 0x00A8, "", ""},
            {"OEM_KEY_K",                  "" + 0x00A9, "", ""},
            {"OEM_KEY_Y",                  "" + 0x00AA, "", ""},
            {"OEM_KEY_T",                  "" + 0x00AB, "", ""},
            {"OEM_KEY_O",                  "" + 0x00AC, "", ""},
            {"OEM_KEY_S",                  "" + 0x00AD, "", ""},
            {"OEM_KEY_W",                  "" + 0x00AE, "", ""},
            {"OEM_KEY_V",                  "" + 0x00AF, "", ""},
            {"OEM_KEY_U",                  "" + 0x00B0, "", ""},
            {"OEM_KEY_Z",                  "" + 0x00B1, "", ""},
            {"OEM_KEY_X",                  "" + 0x00B2, "", ""},
            {"OEM_KEY_RED_KEY",            "" + 0x00B3, "", ""},
            {"OEM_KEY_BLUE_KEY",           "" + 0x00B4, "", ""},
            {"OEM_KEY_CONTROL",            "" + 0x00B5, "", ""},
            {"OEM_KEY_NUM",                "" + 0x00B6, "", ""},
            {"OEM_KEY_ALT",                "" + 0x00B7, "", ""},
            {"OEM_KEY_F1",                 "" + 0x00B8, "", ""},
            {"OEM_KEY_F2",                 "" + 0x00B9, "", ""},
            {"OEM_KEY_F3",                 "" + 0x00BA, "", ""},
            {"OEM_KEY_F4",                 "" + 0x00BB, "", ""},
            {"OEM_KEY_ALPHA",              "" + 0x00BC, "", ""},
            {"OEM_KEY_SOFT1",              "" + 0x00BD, "", ""},
            {"OEM_KEY_SOFT2",              "" + 0x00BE, "", ""},
            {"OEM_KEY_RIGHT_SIDE",         "" + 0x00BF, "", ""},
            {"OEM_KEY_LEFT_SIDE",          "" + 0x00C0, "", ""},
            {"OEM_KEY_VOLUMEUP",           "" + 0x00C1, "", ""},
            {"OEM_KEY_VOLUMEDOWN",         "" + 0x00C2, "", ""},
            {"OEM_KEY_TRIGGER",            "" + 0x00C3, "", ""},
            {"OEM_KEY_SEND",               "" + 0x00C4, "", ""},
            {"OEM_KEY_END",                "" + 0x00C5, "", ""},
            {"OEM_KEY_ATTN",               "" + 0x00C6, "", ""},
            {"OEM_KEY_PRIOR",              "" + 0x00C7, "", ""},
            {"OEM_KEY_NEXT",               "" + 0x00C8, "", ""},
            {"OEM_KEY_EXECUTE",            "" + 0x00C9, "", ""},
            {"OEM_KEY_SELECT",             "" + 0x00CA, "", ""},
            {"OEM_KEY_HOME",               "" + 0x00CB, "", ""},
            {"OEM_KEY_UEND",               "" + 0x00CC, "", ""},
            {"OEM_KEY_CANCEL",             "" + 0x00CD, "", ""},
            {"OEM_POWERON_TIME_BT",        "" + 0x00E1, "", ""},
            {"OEM_POWERON_TIME_GSM",       "" + 0x00E2, "", ""},
            {"OEM_POWERON_TIME_WIFI",      "" + 0x00E3, "", ""},
            {"OEM_POWERON_TIME_GPS",       "" + 0x00E4, "", ""},
            {"OEM_POWERON_TIME_DISP_BKLGT", "" + 0x00E5, "", ""},
            {"OEM_POWERON_TIME_KBD_BKLGT", "" + 0x00E6, "", ""},
            {"OEM_SUS_TIME",               "" + 0x00E7, "", ""},
            {"OEM_ON_TIME",                "" + 0x00E8, "", ""},
            {"OEM_SYS_TIME",               "" + 0x00E9, "", ""},
            {"OEM_BATT_TIME",              "" + 0x00EA, "", ""},
            {"OEM_AC_TIME",                "" + 0x00EB, "", ""},
            {"OEM_SUSRES_CYCLE",           "" + 0x00EC, "", ""},
            {"OEM_POWERON_TIME_FLASHLIGHT", "" + 0x00ED, "", ""},
            {"OEM_FREE_FALL",              "" + 0x00EE, "", ""},
            {"OEM_USB_TIME",               "" + 0x00EF, "", ""},
            {"", "" + 0x03FE, "", ""},
            {"SPT_1D_READS",               ""+ 0x0001,  "", ""},
            {"SPT_2D_READS",               ""+ 0x0002, "", ""},
            {"SPT_PDF_READS",              ""+ 0x0003, "", ""},
            {"SPT_DECODE_ATTEMPTS",        ""+ 0x0004, "", ""},
            {"SPT_NO_DECODES",             ""+ 0x0005, "", ""},
            {"SPT_GET_FRAME_CALLED",       ""+ 0x0006, "", ""},
            {"SPT_FRAME_FAIL",             ""+ 0x0007, "", ""},
            {"SPT_ATTEMPT_CANCELS",        ""+ 0x0008, "", ""},
            {"SPT_ATTEMPT_TIMEOUT",        ""+ 0x0009, "", ""},
            {"SPT_1D_DECODE_TIME",         ""+ 0x000A, "", ""},
            {"SPT_2D_DECODE_TIME",         ""+ 0x000B, "", ""},
            {"SPT_PDF_DECODE_TIME",        ""+ 0x000C, "", ""},
            {"SPT_NO_DECODE_TIME",         ""+ 0x000D, "", ""},
    };

    /**
     * mConnection is a field initializer, so it already exists when the constructor body runs and
     * hands it to bindService. The boolean from bindCounterService is not checked. On failure
     * mCounterService simply stays null, so a readCounter call made right after construction
     * returns -1 until the connection arrives.
     */
    public CounterReader(Context oContext, Handler oHandler) {
        mContext = oContext;
        mHandler = oHandler;
        bindCounterService(oContext);
    }



    // Reports the result to the handler: message 1 on success, 2 on failure.
    public void refreshCounters() {
        // The check is needed because this method runs both from callers and from
        // onServiceConnected. A caller may invoke it before the asynchronous bind has finished.
        if (mCounterService != null) {
            try {
                mCounterService.refreshCounters();
                // Message 1 is sent only after the remote call returns without a RemoteException.
                // Nothing is passed back from the service beyond that.
                mHandler.sendEmptyMessage(1);
            } catch (RemoteException e) {
                e.printStackTrace();
                // A RemoteException usually means the service process died. onServiceDisconnected
                // will then clear mCounterService separately.
                mHandler.sendEmptyMessage(2);
            }
        } else {
            Log.e(TAG, "No connect counter service");
            // This path also covers a failed or not yet completed bind, so the handler cannot tell
            // "not connected yet" from "no service installed" by the message alone.
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Returns the remote value as is, or -1 when there is no connection or the remote call fails.
     * The id is passed through without checks, so it must follow the service's own numbering.
     */
    public int readCounter(int iCounterId) {
        if(mCounterService != null) {
            try {
                // The call is synchronous across processes, so it blocks the calling thread until
                // the service answers.
                return mCounterService.readCounter(iCounterId);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            Log.e(TAG, "No connect counter service");
            return -1;
        }
    }

    private boolean bindCounterService(Context oContext) {
        Intent oIntent = new Intent(ACTION_READER);
        // From API 21 an intent with only an action cannot bind, so it names the package of
        // whichever service answers that action. BIND_AUTO_CREATE starts the service if needed
        // and keeps it while this binding lasts. The returned flag only says whether the bind
        // request was accepted; the connection itself arrives later through mConnection.
        ResolveInfo oInfo = oContext.getPackageManager().resolveService(oIntent, 0);
        // resolveService returns null when no installed service answers the action. In that case
        // nothing is bound, onServiceConnected never runs, and every later call takes the fallback
        // path.
        if (oInfo == null) {
            Log.e(TAG, "No counter service found");
            return false;
        }
        // If several services answer the action, resolveService picks a single best match. Only
        // that package is bound.
        oIntent.setPackage(oInfo.serviceInfo.packageName);
        return oContext.bindService(oIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Both callbacks run on the main thread of the process and change mCounterService without any
     * locking. Calls from other threads may therefore see a stale value.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android keeps a BIND_AUTO_CREATE binding after the remote process dies. If the
            // service restarts, onServiceConnected runs again and sets the field back.
            mCounterService = null;
            Log.i(TAG, "Disconnected from Counter Service");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface returns a proxy for a remote binder or the local object when the service
            // lives in this process. Either way, calls go through the same interface.
            mCounterService = ISystemOperation.Stub.asInterface(service);
            Log.i(TAG, "Success Connect to  Counter Service ");
            // Refreshes right away, so the handler's first message 1 also signals that the
            // connection is ready.
            refreshCounters();
        }
    };

    /**
     * unbindService throws IllegalArgumentException when this connection is not bound, for example
     * when the lookup in bindCounterService failed or when this method runs twice. Unbinding does
     * not trigger onServiceDisconnected, so mCounterService is not cleared here.
     */
    public void unbindDecoderService() {
        mContext.unbindService(mConnection);
        Log.e(TAG, "unbindDecoderService()");
    }
}
