/*
 * Singleton that sends one framed request to an ISO-DEP tag and passes the reply to a callback.
 * init fetches the NFC adapter and builds the dispatch filters, enableDispatch and disableDispatch
 * route tag intents to the foreground activity, and onTagDiscovered runs the exchange. An exchange
 * happens only once setPayload has supplied bytes and while stop is not in effect; reset clears
 * the payload, stop flag, response flag and session id, so the next exchange draws a new id.
 */
package cn.zenvavan.plugin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.util.Log;

import cn.base.lib.net.PayloadBuilder;

import java.security.SecureRandom;
import java.util.Random;

public final class NfcReader {
    private static NfcReader instance;
    private Activity activity;
    private NfcAdapter adapter;
    private NfcCallback callback;
    /**
     * Set as soon as a connected tag finds a payload ready, even if the exchange then fails; only
     * reset clears it.
     */
    private boolean gotResponse = false;
    private IntentFilter[] filters;
    private boolean stopped = false;
    private byte[] payload;
    private PendingIntent pendingIntent;
    private final Random random = new SecureRandom();
    /**
     * Zero means no session yet; the first exchange draws a random id, and later exchanges reuse
     * it until reset. Replies must carry the same id.
     */
    private int sessionId;
    private String[][] techLists;

    public interface NfcCallback {
        void onData(byte[] data);
    }

    private NfcReader() {
    }

    public static NfcReader getInstance() {
        if (instance == null) {
            instance = new NfcReader();
        }
        return instance;
    }

    public final void init(Context context) {
        // Below API level 10 the adapter stays null, which turns off dispatch and tag handling.
        if (Build.VERSION.SDK_INT < 10) {
            return;
        }
        try {
            this.adapter = NfcAdapter.getDefaultAdapter(context);
        } catch (Exception e) {
            this.adapter = null;
            return;
        }
        if (this.adapter == null) {
            Log.d(getClass().getName(), "手机不支持NFC功能！");
            return;
        }
        // Filters and tech lists are built only when NFC is switched on; otherwise they stay null.
        if (this.adapter.isEnabled()) {
            IntentFilter ndef = new IntentFilter("android.nfc.action.NDEF_DISCOVERED");
            IntentFilter tech = new IntentFilter("android.nfc.action.TECH_DISCOVERED");
            IntentFilter tag = new IntentFilter("android.nfc.action.TAG_DISCOVERED");
            try {
                ndef.addDataType("*/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new RuntimeException("fail", e);
            }
            this.filters = new IntentFilter[]{ndef, tech, tag};
            this.techLists = new String[][]{new String[]{Ndef.class.getName(), IsoDep.class.getName(), NfcA.class.getName()}};
            return;
        }
        Log.d(getClass().getName(), "手机NFC功能没有打开！");
    }

    public final void disableDispatch(Activity activity) {
        if (this.adapter != null) {
            this.adapter.disableForegroundDispatch(activity);
        }
        // Clearing the activity lets the next enableDispatch register again.
        this.activity = null;
    }

    /**
     * Registers only when no activity is held or the activity class differs. Another instance of
     * the same class keeps the existing registration. FLAG_ACTIVITY_SINGLE_TOP makes tag intents
     * reach the running activity.
     */
    public final void enableDispatch(Activity activity) {
        if (this.adapter != null) {
            if (this.activity == null) {
                this.activity = activity;
                this.pendingIntent = PendingIntent.getActivity(this.activity, 0, new Intent(this.activity, this.activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
                this.adapter.enableForegroundDispatch(activity, this.pendingIntent, this.filters, this.techLists);
            } else if (!this.activity.getClass().equals(activity.getClass())) {
                this.activity = activity;
                this.pendingIntent = PendingIntent.getActivity(this.activity, 0, new Intent(this.activity, this.activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
                this.adapter.enableForegroundDispatch(activity, this.pendingIntent, this.filters, this.techLists);
            }
        }
    }

    public final boolean isEnabled() {
        return this.adapter != null && this.adapter.isEnabled();
    }

    public final void onTagDiscovered(Intent intent) {
        if (isEnabled()) {
            // A tag without IsoDep support gives null from IsoDep.get, so setTimeout throws and
            // the catch below ends the call.
            Tag tag = (Tag) intent.getParcelableExtra("android.nfc.extra.TAG");
            IsoDep nfc = null;
            try {
                nfc = IsoDep.get(tag);
                // A 20-second timeout gives the tag time to answer the single transceive.
                nfc.setTimeout(20000);
                nfc.connect();
                if (this.stopped || this.payload == null) {
                    nfc.close();
                    return;
                }
                this.gotResponse = true;
                if (this.payload != null) {
                    if (this.sessionId == 0) {
                        this.sessionId = this.random.nextInt();
                    }
                    PayloadBuilder builder = new PayloadBuilder();
                    builder.setPayload(this.payload);
                    byte[] reqData = builder.build();
                    // The request is framed with the session id; SessionFrame.unpack throws on a
                    // reply whose id, hash or flag does not match, and the catch then ends the
                    // call without invoking the callback.
                    reqData = SessionFrame.wrap(reqData, this.sessionId);
                    SessionFrame.dump("TT0", reqData);
                    byte[] rawData = nfc.transceive(reqData);
                    SessionFrame.dump("RE1", rawData);
                    byte[] resData = SessionFrame.unpack(rawData, this.sessionId);
                    if (this.callback != null) {
                        this.callback.onData(resData);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block closes the tag on every path, including a failed transceive.
                if (nfc != null) {
                    try {
                        nfc.close();
                    } catch (Exception closeError) {
                        closeError.printStackTrace();
                    }
                }
            }
        }
    }

    public final void reset() {
        this.sessionId = 0;
        this.stopped = false;
        this.gotResponse = false;
        this.payload = null;
    }

    /**
     * stop only blocks new exchanges; the payload and session id stay, so resume carries on with
     * them.
     */
    public final void stop() {
        this.stopped = true;
    }

    public final void resume() {
        this.stopped = false;
    }

    public final void setPayload(byte[] data) {
        this.payload = null;
        this.payload = data;
    }

    public final boolean hasResponse() {
        return this.gotResponse;
    }

    public final void setCallback(NfcCallback callback) {
        this.callback = callback;
    }
}
