/*
 * Shows on a map the recent places where the key with the stored Bluetooth address was recorded.
 * init reads up to NO_OF_RECORD rows from DatabaseHelper for that address and drops each row whose
 * coordinates equal those of the last row kept. getMapAsync delivers onMapReady after init
 * returns, so uniqueLocationList is filled before onMapReady places one marker per kept row. The
 * first kept row gets a red marker and the camera, and each later one gets an orange marker.
 */
package com.cynebex.btkey;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cynebex.btkey.bean.BtKeyLocationBean;
import com.cynebex.btkey.common.DatabaseHelper;
import com.cynebex.btkey.common.DateConversion;
import com.cynebex.keycut.R;
import com.cynebex.log.LOG;
import com.cynebex.utils.AwesomeApplication;

import java.util.ArrayList;

public class BtKeyLocationActivity extends AppCompatActivity implements OnMapReadyCallback {

    private static final String TAG = "BtKeyLocationActivity";
    /**
     * Upper limit on the number of rows passed to getDataBasedonBTAddress.
     */
    private static final int NO_OF_RECORD=10 ;
    Toolbar toolbar_signin_include;
    ActionBar actionBar;
    ArrayList<BtKeyLocationBean> locationList;
    private SharedPreferences mSharedPreferences;

    /**
     * Built in init and read in onMapReady; holds the rows left after consecutive duplicates are
     * removed.
     */
    ArrayList<BtKeyLocationBean> uniqueLocationList=new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_btkeylocation);
        init();
    }

    private void init() {
        mSharedPreferences = AwesomeApplication.get().getSharedPreferences("com.cynebex.keycut", Context.MODE_MULTI_PROCESS);
        toolbar_signin_include = (Toolbar) findViewById(R.id.toolbar_signin_include);
        // Do your UI work here
        setSupportActionBar(toolbar_signin_include);
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFrag.getMapAsync(this);

        // When no address is stored, the query runs with "NA" as the address.
        String btAddress = mSharedPreferences.getString("bt_address", "NA");
        DatabaseHelper databaseHelper = new DatabaseHelper(this);

        locationList = databaseHelper.getDataBasedonBTAddress(btAddress,NO_OF_RECORD);

        if(locationList!=null && locationList.size()>0) {

            //add first record into unique list
            BtKeyLocationBean prevBean = locationList.get(0);
            uniqueLocationList.add(prevBean);

            // Each row is compared with the last row kept, not with every earlier row, so only
            // repeats next to each other are removed. For example, places A, A, B, A give A, B, A.
            // The values are compared as strings, so 12.5 and 12.50 count as different places.
            for (int i = 1; i < locationList.size(); i++) {


                LOG.log(TAG, locationList.get(i).getBtName() + " " + locationList.get(i).getBtAddress() + " " + locationList.get(i).getLatitude() + " " + locationList.get(i).getLongitude() + " " + locationList.get(i).getDate() + " " + locationList.get(i).getTime());
                //checking lat and long value of same location..comparing with consecutive record.
                if (!prevBean.getLatitude().equals(locationList.get(i).getLatitude()) || !prevBean.getLongitude().equals(locationList.get(i).getLongitude())) {

                    uniqueLocationList.add(locationList.get(i)); //adding unique into list
                    prevBean = locationList.get(i); //assign value to temp bean to compare lat /lng
                }

            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        if(uniqueLocationList!=null && uniqueLocationList.size()>0){
            for (int i = 0; i < uniqueLocationList.size(); i++) {
                BtKeyLocationBean btKeyLocationBean = uniqueLocationList.get(i);

                // Latitude and longitude are stored as strings and parsed here, and the marker
                // title shows the stored date and time reformatted for display.
                LatLng location = new LatLng(Double.parseDouble(btKeyLocationBean.getLatitude()), Double.parseDouble(btKeyLocationBean.getLongitude()));
                String date = DateConversion.toDisplayfromDatabaseFormat(btKeyLocationBean.getDate());
                String time = DateConversion.toDisplayTimeFormat(btKeyLocationBean.getTime());

                // Only the first kept row gets the red marker and the camera move at zoom level
                // 16.
                if (i == 0) {
                    googleMap.addMarker(new MarkerOptions().position(location).title(date + " " + time).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location,16));
                 } else {
                    googleMap.addMarker(new MarkerOptions().position(location).title(date + " " + time).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
                }

            }

        }
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow enabled in init closes the map screen.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
