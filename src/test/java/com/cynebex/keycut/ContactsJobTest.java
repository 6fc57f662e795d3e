/*
 * Robolectric tests that drive the SOS and walk-with-me contact forms end to end. Each test seeds
 * SharedPreferences and opens the form in one of three host activities. It then edits the contact
 * rows through the form's own buttons, submits, and checks the JSON written back to preferences.
 * It also waits for the KeyCutServer from TestServer.get() to record the notice sent to a contact.
 * AddressBook, registered under the contacts authority in setUp, answers every contact pick with
 * the same person. The record count taken in setUp keeps records from earlier tests out of each
 * wait.
 */
package com.cynebex.keycut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynebex.actions.ActionPickerTabs;
import com.cynebex.actions.AddActionAdapter;
import com.cynebex.common.TestServer;
import com.cynebex.keycut.fragments.SOS_fragment;
import com.cynebex.keycut.fragments.WalkWithMeContact_fragment;
import com.cynebex.server.KeyCutServer;
import com.cynebex.utils.widgets.AwesomeGridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The SOS and walk-with-me contact screens, from the drawer and from the picker's containers. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobTest {
    /**
     * Text each notified contact is expected to receive, matched inside server records of the form
     * "SMS to <number>: " plus this text; it embeds the own name and mobile the tests fill in
     * ("Asha", "98765"), so those and this string must change together.
     */
    private static final String ADDED = "I have added you in my emergency contact list. -from Asha (98765)";
    /**
     * Obtained once per class in startServer and shared by every test, which is why each test
     * needs its own baseline in before.
     */
    private static KeyCutServer server;
    private SharedPreferences prefs;
    /**
     * Count of server records when the test starts, passed to SosJobTest.newRecords so only
     * records made during this test can satisfy a wait.
     */
    private int before;

    /** The phone's address book: one contact, Lena, with the number 5550003. */
    public static class AddressBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers every query the same way, ignoring projection, selection, arguments and order. A
         * URI under the phone data URI gets a one-column cursor holding 5550003; any other URI,
         * such as the picked contact's, gets one row with id "7", has-phone "1" and name Lena.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A prefix match rather than equality, so the phone URI with any path or query
            // appended still gets the number cursor.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
                phones.addRow(new Object[] {"5550003"});
                return phones;
            }
            // Values are strings; MatrixCursor parses them when read as numbers. The id "7" is the
            // one pickContact appends to the returned contact URI.
            MatrixCursor contact = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.DISPLAY_NAME});
            contact.addRow(new Object[] {"7", "1", "Lena"});
            return contact;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @BeforeClass
    public static void startServer() {
        // Runs once before all tests; the server outlives each test, so its records accumulate
        // across them.
        server = TestServer.get();
    }

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // The preferences file the tests seed before opening a form and read back after
        // submitting.
        prefs = app.getSharedPreferences("com.cynebex.keycut", Context.MODE_PRIVATE);
        before = server.records().size();
        // READ_CONTACTS is granted before any form opens, so reading the picked contact does not
        // depend on a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registered under ContactsContract.AUTHORITY, so both the contact URI and the phone URI
        // resolve to AddressBook instead of real data.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
    }

    /** Taps the contact button and answers the picker with the address book's contact. */
    private static void pickContact(FragmentActivity activity, View form) {
        // The click must start an activity for result, or getNextStartedActivityForResult returns
        // null and the next line throws. RESULT_OK is then delivered with the Contacts URI ending
        // in "7", which AddressBook resolves to Lena, 5550003.
        form.findViewById(R.id.imgb_sos_contact).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
    }

    /**
     * Sets own name, own mobile and message; an empty string leaves the field blank, which is how
     * the empty-name and empty-message cases are reached.
     */
    private static void fill(View form, String name, String mobile, String message) {
        ((EditText) form.findViewById(R.id.edtv_sos_ownName)).setText(name);
        ((EditText) form.findViewById(R.id.edtv_sos_ownMobile)).setText(mobile);
        ((EditText) form.findViewById(R.id.edtv_sos_msg)).setText(message);
    }

    /**
     * Reads the number text of the zero-based row inside len_sos_body; a row index past the end
     * gives a null child and a NullPointerException.
     */
    private static String rowNumber(View form, int row) {
        LinearLayout rows = form.findViewById(R.id.len_sos_body);
        return ((TextView) rows.getChildAt(row).findViewById(R.id.txt_sos_mobno)).getText().toString();
    }

    /**
     * From the drawer: contacts saved before are listed, one is removed and one picked; the form
     * is saved only with an own name, and the newly listed contacts are told through /temp/sendsms.
     */
    @Test
    public void sosContactsFromTheDrawer() throws Exception {
        // The assertions below show SosJobTest.CONTACTS to hold two contacts, 5550001 then
        // 5550002; commit() writes synchronously, so the activity sees the list when it starts.
        prefs.edit().putString("sos_contact", SosJobTest.CONTACTS).commit();
        KeyCutActivity activity = Robolectric.buildActivity(KeyCutActivity.class).setup().get();
        SosJobTest.clickDrawer(activity, "SOS");
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(fragment instanceof SOS_fragment);
        View form = fragment.getView();
        LinearLayout rows = form.findViewById(R.id.len_sos_body);
        // One row per seeded contact.
        assertEquals(2, rows.getChildCount());

        // Deleting row 0 (5550001) leaves 5550002 first, so the picked Lena becomes row 1. Both
        // the row check and saved[1] rely on this.
        rows.getChildAt(0).findViewById(R.id.imgb_sos_delete).performClick();
        pickContact(activity, form);
        assertEquals("5550003", rowNumber(form, 1));

        // An empty own name must stop the submit: the field gets an error and sos_contact keeps
        // its seeded value.
        fill(form, "", "98765", "come quick");
        form.findViewById(R.id.btn_sos_submit).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.edtv_sos_ownName)).getError());
        assertEquals(SosJobTest.CONTACTS, prefs.getString("sos_contact", null)); // nothing saved

        fill(form, "Asha", "98765", "come quick");
        form.findViewById(R.id.btn_sos_submit).performClick();
        // After the deletion and the pick, the list is 5550002 then Lena, hence exactly 2 entries.
        JSONArray saved = new JSONArray(prefs.getString("sos_contact", null));
        assertEquals(2, saved.length());
        assertEquals("5550002", saved.getJSONObject(0).getString("phno"));
        assertEquals("Lena", saved.getJSONObject(1).getString("name"));
        // The message is stored upper-cased: "come quick" is saved as "COME QUICK".
        assertEquals("COME QUICK", prefs.getString("sos_message", null));
        assertEquals("Asha", prefs.getString("sos_own_name", null));
        assertEquals("98765", prefs.getString("sos_own_mobile_number", null));
        // The wait asks only for Lena's record (5550003), the contact added in this test; waitFor
        // polls because the record may arrive after the click returns.
        SosJobTest.waitFor(() -> SosJobTest.newRecords(before).contains("SMS to 5550003: " + ADDED));
    }

    /** From the picker: BlankContainner edits the SOS-type service's own message and contacts inside total_service_pref. */
    @Test
    public void serviceContactsInBlankContainner() throws Exception {
        // Two services are seeded: id 1 with a message and its own one-contact list, id 2 with
        // only a message, so the test can show that an edit touches only the selected entry.
        prefs.edit().putString("total_service_pref", "[{\"msserviceid\":1,\"detaildesc\":\"SEND AN AMBULANCE\","
                + "\"sosContactList\":[{\"name\":\"Desk\",\"phno\":\"5550101\"}]},{\"msserviceid\":2,\"detaildesc\":\"COFFEE\"}]").commit();
        // The serviceID extra is the string "1", which selects the first entry. The form shows
        // that entry's detaildesc as its message and its sosContactList as rows.
        FragmentActivity activity = Robolectric.buildActivity(BlankContainner.class,
                new Intent(RuntimeEnvironment.getApplication(), BlankContainner.class).putExtra("serviceID", "1")).setup().get();
        // The form is looked up by fragment tag, so the host must add it under "SOS_fragment".
        View form = activity.getSupportFragmentManager().findFragmentByTag("SOS_fragment").getView();
        assertEquals("SEND AN AMBULANCE", ((EditText) form.findViewById(R.id.edtv_sos_msg)).getText().toString());
        assertEquals("5550101", rowNumber(form, 0));

        pickContact(activity, form);
        fill(form, "Asha", "98765", "send two");
        form.findViewById(R.id.btn_sos_submit).performClick();
        // The edit is written back inside total_service_pref: detaildesc becomes "SEND TWO", the
        // list grows from 1 to 2 with Lena appended, and service 2 keeps "COFFEE".
        JSONArray services = new JSONArray(prefs.getString("total_service_pref", null));
        JSONObject ambulance = services.getJSONObject(0);
        assertEquals("SEND TWO", ambulance.getString("detaildesc"));
        assertEquals(2, ambulance.getJSONArray("sosContactList").length());
        assertEquals("5550003", ambulance.getJSONArray("sosContactList").getJSONObject(1).getString("phno"));
        assertEquals("COFFEE", services.getJSONObject(1).getString("detaildesc"));
        // In this mode the drawer's own sos_contact key is never written.
        assertFalse(prefs.contains("sos_contact"));
        // Unlike the drawer test, the awaited record is for Desk (5550101), the contact already in
        // the service's list before this test picked Lena.
        SosJobTest.waitFor(() -> SosJobTest.newRecords(before).contains("SMS to 5550101: " + ADDED));
    }

    /** From the picker: picking "Walk with me" opens BlankContainnerWalkWithMe, which saves walk-with-me contacts, message and own details. */
    @Test
    public void walkWithMeContactsInBlankContainnerWalkWithMe() throws Exception {
        // own_name "Asha" is seeded so the form's name field is prefilled, which is asserted
        // below; the walk-with-me list holds the same two contacts as CONTACTS.
        prefs.edit().putString("walkwithme_contact", SosJobTest.CONTACTS).putString("own_name", "Asha").commit();
        // The picker is opened with CORE_KEY "1" as its extra; the grid it shows is what the next
        // loop scans.
        ActionPickerTabs tabs = Robolectric.buildActivity(ActionPickerTabs.class, new Intent(RuntimeEnvironment.getApplication(),
                ActionPickerTabs.class).putExtra("com.cynebex.actions.keycut.extra.CORE_KEY", "1")).setup().get();
        AwesomeGridView apps = tabs.findViewById(com.cynebex.utils.R.id.gridView);
        // Finds the first grid item whose actionTag ends with ".WALK_W_ME"; if none exists,
        // getItem runs past the end and the test fails there.
        int row = 0;
        while (!((AddActionAdapter.ListItem) apps.getAdapter().getItem(row)).actionTag.endsWith(".WALK_W_ME")) {
            row++;
        }
        // Clicks with a null view, passing row as both position and id.
        apps.performItemClick(null, row, row);
        // The walk-with-me host is built from the exact intent the picker started, so any extras
        // the picker adds reach it unchanged.
        FragmentActivity activity = Robolectric.buildActivity(BlankContainnerWalkWithMe.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("WalkWithMeContact_fragment");
        assertTrue(fragment instanceof WalkWithMeContact_fragment);
        View form = fragment.getView();
        assertEquals("Asha", ((EditText) form.findViewById(R.id.edtv_sos_ownName)).getText().toString());

        ((LinearLayout) form.findViewById(R.id.len_sos_body)).getChildAt(1).findViewById(R.id.imgb_sos_delete).performClick();
        // Row 1 (5550002) was deleted just above, so the saved list becomes 5550001 followed by
        // the picked 5550003.
        pickContact(activity, form);
        // An empty message, to reach the default-message case checked below.
        fill(form, "Asha", "98765", "");
        form.findViewById(R.id.btn_sos_submit).performClick();
        JSONArray saved = new JSONArray(prefs.getString("walkwithme_contact", null));
        assertEquals("5550001", saved.getJSONObject(0).getString("phno"));
        assertEquals("5550003", saved.getJSONObject(1).getString("phno"));
        assertEquals("Track me live", prefs.getString("walkwithme_message", null)); // an empty message saves the default
        // Own mobile goes to own_mobile_number here, not to the drawer form's
        // sos_own_mobile_number key.
        assertEquals("98765", prefs.getString("own_mobile_number", null));
        SosJobTest.waitFor(() -> SosJobTest.newRecords(before).contains("SMS to 5550003: " + ADDED));
    }
}
