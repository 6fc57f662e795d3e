/*
 * Collects a payment card's holder name, number, CVV and expiry month and year, builds a
 * DynamicCardBean from them, and appends it to a JSON list kept in shared preferences under
 * "added_card". init wires the views and fills the two expiry spinners. onItemSelected records
 * each spinner's choice in fields that start as "NA". onClick validates the input and, when it is
 * complete, hands the bean to generateJSONandSave, which reads the stored list, adds the card,
 * writes the list back and closes the screen.
 */
package com.cynebex.keycut;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cynebex.bean.DynamicCardBean;
import com.cynebex.log.LOG;
import com.cynebex.utils.AwesomeApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AddCardActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener ,View.OnClickListener {
    private static final String TAG = "AddCardActivity";
    private Toolbar toolbar_add_card;
    private ActionBar actionBar;
    private EditText cardholder_name;
    private EditText card_no;
    private EditText card_cvvno;
    private Button card_save;
    private Spinner card_expiry_month;
    private Spinner card_expiry_year;
    /**
     * "NA" means no selection callback has arrived yet for that spinner, and onClick refuses to
     * save while either field still holds it.
     */
    private String selectedExpiryMonth = "NA";
    private String selectedExpiryYear = "NA";
    /**
     * Opened in init from the application context. It holds the saved card list as one JSON
     * string.
     */
    private SharedPreferences mSharedPreferences;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_add);

        init();
    }

    /**
     * Must run after setContentView, because every findViewById here searches that layout. The
     * toolbar becomes the action bar with an up arrow, which onOptionsItemSelected handles.
     */
    private void init() {
        toolbar_add_card = (Toolbar) findViewById(R.id.toolbar_add_card);
        setSupportActionBar(toolbar_add_card);
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        mSharedPreferences=AwesomeApplication.get().getSharedPreferences("com.cynebex.keycut",
                Context.MODE_MULTI_PROCESS);
        cardholder_name=(EditText) findViewById(R.id.edt_cardholder_name);
        card_no=(EditText) findViewById(R.id.edt_card_no);
        card_cvvno=(EditText) findViewById(R.id.edt_card_cvvno);
        card_save=(Button) findViewById(R.id.btn_card_save);
        card_save.setOnClickListener(this);

        //Initiate expiry month spinner
        card_expiry_month=(Spinner) findViewById(R.id.card_expiry_month);
        card_expiry_month.setOnItemSelectedListener(this);

        // Spinner Drop down elements
        List<String> expiry_month_list_items = new ArrayList<String>();
        // Months are listed as "1" to "12" with no leading zeros, so the chosen text parses
        // straight to the int stored on the bean.
        for(int i=1;i<=12;i++) {
            expiry_month_list_items.add(String.valueOf(i));
        }
        populateSpinner(expiry_month_list_items, card_expiry_month);


        card_expiry_year=(Spinner) findViewById(R.id.card_expiry_year);
        card_expiry_year.setOnItemSelectedListener(this);
        List<String> expiry_year_list_items = new ArrayList<String>();
        // Years run from 2000 to 2050 inclusive, 51 entries in all: i=0 gives "2000" and i=50
        // gives "2050".
        for(int i=0;i<=50;i++) {
            expiry_year_list_items.add(String.valueOf(2000+i));
        }
        populateSpinner(expiry_year_list_items, card_expiry_year);

    }

    /**
     * Wraps the strings in an ArrayAdapter that uses platform layouts for the closed spinner and
     * its drop-down rows. Items appear in list order.
     */
    private void populateSpinner(List<String> elements, Spinner current_spinner) {

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, elements);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        current_spinner.setAdapter(dataAdapter);
    }



    /**
     * Go to Back Activity
     * @param item MenuItem
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity, but the event is still passed to super and its
        // result returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     *  Spinner Item selected listener
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both spinners share this listener, so the parent's id decides which field to update. The
        // stored value is the item text, for example "7" or "2031".
        switch (parent.getId()) {
            case R.id.card_expiry_month:
                selectedExpiryMonth=parent.getItemAtPosition(position).toString();
                LOG.log(TAG, "selectedExpiryMonth " + selectedExpiryMonth);
                break;
            case R.id.card_expiry_year:
                selectedExpiryYear=parent.getItemAtPosition(position).toString();
                LOG.log(TAG, "selectedExpiryYear " + selectedExpiryYear);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }


    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_card_save) {
            LOG.log(TAG, "selectedExpiryMonth " + selectedExpiryMonth);
            LOG.log(TAG, "selectedExpiryYear " + selectedExpiryYear);


            String strcardholder_name=cardholder_name.getText().toString();
            String strcard_no=card_no.getText().toString();
            String strcard_cvv_no=card_cvvno.getText().toString();

            // Card number and CVV are required; the holder name is optional. Both errors are
            // cleared once both fields have text, so old messages do not linger.
            if ((!strcard_no.isEmpty())&&(!strcard_cvv_no.isEmpty())) {
                card_no.setError(null);
                card_cvvno.setError(null);

                // Expiry is checked only after the required text fields pass, so these toasts
                // appear only when the number and CVV are filled.
                if ((!selectedExpiryMonth.equalsIgnoreCase("NA"))&&(!selectedExpiryYear.equalsIgnoreCase("NA"))) {

                    //Save to SharedPref

                    DynamicCardBean mDynamicCardBean = new DynamicCardBean();
                    // A random UUID gives each card its own ID. The number is then masked:
                    // "1234567890123456" is stored as "xxxx xxxx xxxx 3456", while an input
                    // shorter than four digits, such as "12", is kept whole after the prefix.
                    UUID card_ID=UUID.randomUUID();
                    mDynamicCardBean.setCardID(card_ID.toString());
                    // Only the last four digits are kept, as the card list shows them
                    mDynamicCardBean.setCardNo("xxxx xxxx xxxx " + strcard_no.substring(Math.max(0, strcard_no.length() - 4)));
                    mDynamicCardBean.setCvv(strcard_cvv_no);
                    // Card type, type name, image and bank are fixed values here, so every card
                    // saved by this screen gets the same ones.
                    mDynamicCardBean.setCardType(1);
                    mDynamicCardBean.setCardTypeName("MAESTRO CARD");
                    mDynamicCardBean.setCardImage(R.drawable.master);
                    mDynamicCardBean.setBankName("HDFC");
                    // Spinner values are digit strings, so parsing normally succeeds. If it
                    // failed, the expiry fields would not be set, but the card would still be
                    // saved.
                    try {
                        mDynamicCardBean.setCardexpiryMonth(Integer.parseInt(selectedExpiryMonth));
                        mDynamicCardBean.setCardexpiryYear(Integer.parseInt(selectedExpiryYear));
                    } catch (NumberFormatException mNumberFormatException) {
                        mNumberFormatException.printStackTrace();
                    }
                    // The name is set only if it has non-whitespace text, and it is then stored
                    // untrimmed. Otherwise the holder name is never set on the bean.
                    if((strcardholder_name!=null)&&(!strcardholder_name.trim().isEmpty())){
                        mDynamicCardBean.setCardHolderName(strcardholder_name);
                    }

                    //Add new Card to JSON
                    generateJSONandSave(mDynamicCardBean);

                } else {
                    // Each missing part gets its own toast, so both show when neither has been
                    // chosen.
                    if(selectedExpiryMonth.equalsIgnoreCase("NA")) {
                        LOG.toast(this,getResources().getString(R.string.select_expiry_month));
                    }
                    if(selectedExpiryYear.equalsIgnoreCase("NA")) {
                        LOG.toast(this,getResources().getString(R.string.select_expiry_year));
                    }
                }

            } else {
                // Each empty field gets its own error, so both can be flagged at once.
                if (strcard_no.isEmpty()) {
                    card_no.setError(getResources().getString(R.string.card_no)+" is required!");
                }

                if(strcard_cvv_no.isEmpty()) {
                    card_cvvno.setError(getResources().getString(R.string.card_cvv) + " is required!");
                }
            }
        }
    }

    /**
     * Rewrites the whole list: it parses the stored JSON array, appends the new card at the end
     * and serializes the full list back. "NA" is the default for an absent key, so the first save
     * starts from an empty list. commit writes synchronously before finish closes the screen.
     */
    private void generateJSONandSave(DynamicCardBean mDynamicCardBean) {
        //Add new DynamicCardBean to JSON
        ArrayList<DynamicCardBean> mDynamicCardBeanList=new ArrayList<>();
        //Is JSON array present in sharedpref
        if(! (mSharedPreferences.getString("added_card", "NA").equalsIgnoreCase("NA"))) {
            //Convert stored JSON to ArrayList<DynamicCardBean>
            Gson mGson1 = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // DynamicCardBean objects rather than generic maps.
            Type mType1 = new TypeToken<ArrayList<DynamicCardBean>>() {
            }.getType();
            mDynamicCardBeanList=mGson1.fromJson(mSharedPreferences.getString("added_card", "NA"),mType1);
        }
        mDynamicCardBeanList.add(mDynamicCardBean);


        //Convert ArrayList<DynamicCardBean> to JSON
        Gson gson = new Gson();
        String jsonOutput = gson.toJson(mDynamicCardBeanList);
        // Only the card count is logged, not the JSON holding the card data.
        LOG.log(TAG, "jsonOutput saved, cards: "+mDynamicCardBeanList.size());

        //save created jsonOutput to sharedpref
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("added_card", jsonOutput);
        mEditor.commit();

        //finish activity
        finish();

    }
}
