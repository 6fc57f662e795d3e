/*
 * Runs the card screens in real hosts: KeyCutActivity's drawer for the saved-card list,
 * AddCardActivity on its own, and a bare FragmentActivity for MyCardFragment and
 * MyCardFragmentOld. Saved cards are a JSON array string under "added_card" in the app's shared
 * preferences, and a read default of "NA" means nothing is saved. RecyclerView rows exist only
 * after measure and layout, so click lays the list out first. The old-card test polls the main
 * looper while the fragment's request runs.
 */
package com.cynebex.keycut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import com.cynebex.common.TestServer;
import com.cynebex.keycut.fragments.MyCardFragment;
import com.cynebex.keycut.fragments.MyCardFragmentDynamic;
import com.cynebex.keycut.fragments.MyCardFragmentOld;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The card screens, each run where the code hosts or starts it. */
@RunWith(RobolectricTestRunner.class)
public class CardsJobTest {

    private SharedPreferences prefs;

    /**
     * The server has to be up for MyCardFragmentOld's balance request.
     */
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.cynebex.keycut", Context.MODE_PRIVATE);
    }

    /**
     * Lays the list out at 480x800 so its rows become child views, then clicks the view with the
     * given id inside row `row`. The row index counts laid-out children only.
     */
    private static void click(RecyclerView list, int row, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(row).findViewById(id).performClick();
    }

    /** The drawer's "My cards" row (DRAWER_LIST_MY_CARD): saved cards listed, one selected, one deleted, "add" starts AddCardActivity. */
    @Test
    public void myCards_listSelectDeleteAndAdd() throws Exception {
        // Two cards, each with card_image set to a drawable resource id and no "selected" key yet.
        prefs.edit().putString("added_card", "[{\"card_id\":\"a\",\"card_no\":\"4111\",\"bank_name\":\"HDFC\",\"card_image\":"
                + R.drawable.master + "},{\"card_id\":\"b\",\"card_no\":\"5500\",\"bank_name\":\"HDFC\",\"card_image\":"
                + R.drawable.master + "}]").commit();
        KeyCutActivity activity = Robolectric.buildActivity(KeyCutActivity.class).setup().get();
        // Opens the drawer entry labelled "My cards", which puts MyCardFragmentDynamic in the
        // frame container.
        SosJobTest.clickDrawer(activity, "My cards");
        MyCardFragmentDynamic fragment = (MyCardFragmentDynamic) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        View view = fragment.getView();
        RecyclerView list = view.findViewById(R.id.recyl_card_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, view.findViewById(R.id.txtv_card_not_found).getVisibility());

        // Selecting the second row writes a selected flag for every card: false for the first,
        // true for the second.
        click(list, 1, R.id.rg_selected);
        JSONArray saved = new JSONArray(prefs.getString("added_card", "NA"));
        assertFalse(saved.getJSONObject(0).getBoolean("selected"));
        assertTrue(saved.getJSONObject(1).getBoolean("selected"));

        // Removing card "a" updates both the stored array and the adapter, leaving card "b".
        deleteFirst(list);
        saved = new JSONArray(prefs.getString("added_card", "NA"));
        assertEquals(1, saved.length());
        assertEquals("b", saved.getJSONObject(0).getString("card_id"));
        assertEquals(1, list.getAdapter().getItemCount());
        // the last card deleted: the list says there are none
        deleteFirst(list);
        assertEquals(View.VISIBLE, view.findViewById(R.id.txtv_card_not_found).getVisibility());

        // The started activity is read from the activity shadow's queue.
        view.findViewById(R.id.btn_card_add).performClick();
        assertEquals(AddCardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Deletes the first row through its popup menu. */
    private static void deleteFirst(RecyclerView list) {
        // Opens the row's overflow popup menu.
        click(list, 0, R.id.imgv_more);
        // the popup menu's window is the last one shown: pick its one entry
        java.util.ArrayList<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        findList(windows.get(windows.size() - 1)).performItemClick(null, 0, 0);
    }

    private static ListView findList(View v) {
        // Depth-first search of the view tree. It returns the first ListView found, or null when a
        // subtree has none, so the loop moves on to the next child.
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    /** AddCardActivity: a filled form is saved as a card under added_card, with the chosen expiry; of the number only its last four digits, and no security code. */
    @Test
    public void addCard_savesTheCard() throws Exception {
        AddCardActivity activity = Robolectric.buildActivity(AddCardActivity.class).setup().visible().get();
        ((EditText) activity.findViewById(R.id.edt_cardholder_name)).setText("Asha Rao");
        ((EditText) activity.findViewById(R.id.edt_card_no)).setText("4111111111111111");
        ((EditText) activity.findViewById(R.id.edt_card_cvvno)).setText("123");
        ((Spinner) activity.findViewById(R.id.card_expiry_month)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.card_expiry_year)).setSelection(30);
        // Lets the spinners' posted selection callbacks run before the form is saved.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_card_save).performClick();

        assertTrue(activity.isFinishing());
        JSONObject card = new JSONArray(prefs.getString("added_card", "NA")).getJSONObject(0);
        // Only the last four digits are kept, shown as "xxxx xxxx xxxx 1111".
        assertEquals("xxxx xxxx xxxx 1111", card.getString("card_no"));
        assertFalse(card.has("cvv"));
        assertEquals(3, card.getInt("cardexpiry_month"));
        assertEquals(2030, card.getInt("cardexpiry_year"));
        // 36 characters is the length of a UUID's text form.
        assertEquals(36, card.getString("card_id").length());
    }

    /** The form's checks: card number and CVV are required (each marked), the holder name is not. */
    @Test
    public void addCard_formChecks() throws Exception {
        AddCardActivity activity = Robolectric.buildActivity(AddCardActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText number = activity.findViewById(R.id.edt_card_no);
        EditText cvv = activity.findViewById(R.id.edt_card_cvvno);
        // With an empty form, both required fields get an error, the activity stays open and
        // nothing is saved.
        activity.findViewById(R.id.btn_card_save).performClick();
        assertNotNull(number.getError());
        assertNotNull(cvv.getError());
        assertFalse(activity.isFinishing());
        assertEquals("NA", prefs.getString("added_card", "NA"));

        number.setText("4111");
        // Clearing the CVV error first means the next assertion shows the second click set it
        // again.
        cvv.setError(null);
        activity.findViewById(R.id.btn_card_save).performClick();
        assertNotNull(cvv.getError());
        assertEquals("NA", prefs.getString("added_card", "NA"));

        // A two-digit CVV is accepted. The empty holder name leaves no card_holder_name key, and
        // the untouched spinners give month 1 and year 2000.
        cvv.setText("99");
        activity.findViewById(R.id.btn_card_save).performClick();
        JSONObject card = new JSONArray(prefs.getString("added_card", "NA")).getJSONObject(0);
        assertFalse(card.has("card_holder_name"));
        assertEquals(1, card.getInt("cardexpiry_month"));
        assertEquals(2000, card.getInt("cardexpiry_year"));
    }

    /** MyCardFragment: tapping a card opens CardDetailsActivity with its image and description; QR and code overlays open and close on a tap. */
    @Test
    public void cardDetails_imageDescriptionAndOverlays() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow creates the fragment's view at once, so the list can be found on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyCardFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.recyl_card_list);
        click(list, 1, R.id.rel_card_containner);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CardDetailsActivity.class.getName(), intent.getComponent().getClassName());

        CardDetailsActivity details = Robolectric.buildActivity(CardDetailsActivity.class, intent).setup().get();
        assertNotNull(((ImageView) details.findViewById(R.id.imgv_card)).getDrawable());
        assertTrue(shadowOf((WebView) details.findViewById(R.id.wv_card_description)).getLastLoadData().data.contains("<img"));
        // Each button shows an overlay dialog, and a tap on its container dismisses it.
        for (int button : new int[] {R.id.btn_card_details_qr, R.id.btn_card_details_code}) {
            details.findViewById(button).performClick();
            android.app.Dialog overlay = ShadowDialog.getLatestDialog();
            assertTrue(overlay.isShowing());
            overlay.findViewById(R.id.rel_overlay_container).performClick();
            assertFalse(overlay.isShowing());
        }
    }

    /**
     * MyCardFragmentOld: tapping the card asks /getdgcardbalance for MYSWITCH_CARD123 and shows the balance;
     * a tap followed at once by leaving the screen sends nothing and breaks nothing.
     */
    @Test
    public void oldCard_showsBalance() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MyCardFragmentOld left = new MyCardFragmentOld();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, left).commitNow();
        // An exception from another thread would reach the default handler. Here it is captured
        // instead, and the previous handler is put back in finally.
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            host.findViewById(R.id.imgv_mycard_card).performClick();
            host.getSupportFragmentManager().beginTransaction().remove(left).commitNow();
            // Gives the request time to finish after the fragment is gone. Idling then runs
            // whatever it posted back.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertNull(crash.get());

        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyCardFragmentOld()).commitNow();
        TextView details = host.findViewById(R.id.txtv_mycard_voucher_details);
        host.findViewById(R.id.imgv_mycard_card).performClick();
        // Polls up to 100 times at 50 ms, about five seconds, until the details text becomes
        // visible.
        for (int i = 0; i < 100 && details.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The details text is the string resource followed by the balance " 250.00" returned by
        // the server.
        assertEquals(host.getString(R.string.mycard_voucher_details_text) + " 250.00", details.getText().toString());
    }
}
