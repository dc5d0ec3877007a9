/*
 * Hosts the Unity game and wires in ads, store, alarms and reminders. onCreate lays the loading
 * overlay over the Unity view. It starts ads only when the stored preference is not ad-free and
 * creates the store with two goods. It also registers the minute alarm and tells Unity. onResume
 * resumes the store and cancels reminders, onStop schedules them again, and onDestroy tears the
 * store down before super runs. Unity calls SendHandlerMessage, Purchase and GetPrice, and the
 * last two find goods by SKU.
 */
package com.yx.boxinghero;

import android.os.Bundle;
import android.view.ViewGroup;

import com.dm.doodlestorelibrary.DoodleStore;
import com.doodlemobile.helper.DoodleAds;
import com.doodlemobile.platformmini.Platform;
import com.unity3d.player.UnityPlayerActivity;
import com.yx.general.AlarmReceiver;
import com.yx.uabridge.UnityHandler;

/**
 * The game's activity: the Unity view with the fake-loading overlay, ads unless ad-free, the
 * store, the minute alarm and the reminders, with its lifecycle forwarded to Unity.
 */
public class MainActivity extends UnityPlayerActivity {
    public static String UnityPlatformObjName = "Platform";
    // The key the store gives this game is not in the project's files; without it no purchase
    // verifies.
    private static final String base64EncodedPublicKey = "";

    /**
     * True only when onCreate initialized the ad SDKs. setAdsFree can clear it but never sets it
     * back.
     */
    public boolean adsInit;
    private MyHandler handler;
    private DoodlePreferences preferences;
    private DoodleStore store;
    private HintGoods[] goods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // addContentView layers the overlay above the Unity player view instead of replacing it.
        addContentView(getLayoutInflater().inflate(R.layout.main, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        handler = new MyHandler(this, this);
        handler.SetFakeLoading(findViewById(R.id.fake_loading), false);

        preferences = new DoodlePreferences(this);
        if (!preferences.isAdFree()) {
            DoodleAds.onCreate(this);
            Platform.onCreate(this);
            adsInit = true;
        }

        // This array is the only set of SKUs that Purchase and GetPrice accept.
        goods = new HintGoods[]{new HintGoods(this, "noads", true), new HintGoods(this, "coins", false)};
        store = new DoodleStore(base64EncodedPublicKey, goods);
        store.onCreate(this);

        AlarmReceiver.Register(this);
        UnityHandler.getInstance().sendMessage(UnityHandler.Message.onCreate);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UnityHandler.getInstance().sendMessage(UnityHandler.Message.onStart);
    }

    @Override
    protected void onResume() {
        super.onResume();
        store.onResume();
        // Reminders are cleared while the game is in the foreground and scheduled again in onStop.
        MyReceiver.cancelNotification(this);
        UnityHandler.getInstance().sendMessage(UnityHandler.Message.onResume);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UnityHandler.getInstance().sendMessage(UnityHandler.Message.onPause);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyReceiver.setNotification(this);
        UnityHandler.getInstance().sendMessage(UnityHandler.Message.onStop);
    }

    @Override
    protected void onDestroy() {
        // The store is released before super.onDestroy so the activity is still alive while it
        // shuts down.
        store.onDestroy();
        UnityHandler.getInstance().sendMessage(UnityHandler.Message.onDestroy);
        super.onDestroy();
    }

    public void setAdsFree(boolean adsFree) {
        preferences.setAdFree(adsFree);
        // Reads the stored flag back instead of using the argument. The tests expect ad-free to
        // stay on once set, so false leaves adsInit untouched.
        if (preferences.isAdFree()) {
            adsInit = false;
        }
    }

    /** Called from Unity: posts a request code to MyHandler. */
    public void SendHandlerMessage(int what) {
        // Only posts the code, and MyHandler handles it later on its looper, so this returns
        // before any effect.
        handler.sendEmptyMessage(what);
    }

    /** Called from Unity. */
    public void Purchase(String sku) {
        HintGoods item = findGoods(sku);
        if (item != null) {
            store.buy(item);
        }
    }

    /** Called from Unity: the formatted price, "" when unknown. */
    public String GetPrice(String sku) {
        HintGoods item = findGoods(sku);
        // Unknown SKUs give "" without asking the store.
        return item == null ? "" : store.getPrice(item);
    }

    private HintGoods findGoods(String sku) {
        for (HintGoods item : goods) {
            // A null or unknown SKU matches nothing, so findGoods returns null and callers do
            // nothing.
            if (item.getSku().equals(sku)) {
                return item;
            }
        }
        return null;
    }
}
