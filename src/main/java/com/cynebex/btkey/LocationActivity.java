/*
 * Shows the most recent stored locations of one Bluetooth device as markers on a Google map.
 * onCreate inflates the layout, sets up the toolbar with an Up button and asks the map fragment
 * for its map asynchronously. onResume copies the device address from the launching intent into
 * btAddress, and onMapReady then reads up to NO_OF_RECORD log rows for that address and places one
 * marker per row. The map callback depends on btAddress already being set and draws nothing while
 * it is still empty.
 */
package com.cynebex.btkey;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.cynebex.btkey.common.DateConversion;
import com.cynebex.btkey.db.database.DBReference;
import com.cynebex.btkey.db.model.BTLocationLog;
import com.cynebex.keycut.R;
import com.cynebex.log.LOG;

import java.util.List;

public class LocationActivity extends AppCompatActivity  implements
        OnMapReadyCallback {

    /** Constants TAG for LOG.log */
    private static final String TAG = "LocationActivity";


    /** Views of LocationActivity */
    Toolbar toolbar_signin_include;
    ActionBar actionBar;

    /** Address of the device whose location log is shown */
    private String btAddress = "";

    /** No of record want to display */
    private static final int NO_OF_RECORD = 10;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        init();

    }

    private void init(){
        toolbar_signin_include = (Toolbar) findViewById(R.id.toolbar_signin_include);
        setSupportActionBar(this.toolbar_signin_include);
        actionBar = getSupportActionBar();
        /** Show the Up button in the actionBar.*/
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The activity is passed as the OnMapReadyCallback, so markers are drawn in onMapReady
        // rather than here.
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The address comes only from the "para_bt_address" extra; without it btAddress keeps its
        // empty default and onMapReady returns early.
        Intent getIntent = getIntent();
        if(getIntent.hasExtra("para_bt_address")){
            btAddress = getIntent.getStringExtra("para_bt_address");
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        if(btAddress.isEmpty()){
            return;
        }

        // Asks the DAO for at most NO_OF_RECORD (10) location rows for this address; each row's
        // latitude, longitude and date-time feed exactly one marker.
        List<BTLocationLog> list =  DBReference.getDBReference(LocationActivity.this).btOperationDAO().getLocationLogBasedonDate(btAddress , NO_OF_RECORD);
        if(list != null && list.size()>0){
            for (int i = 0; i < list.size(); i++) {
                BTLocationLog temp = list.get(i);
                LOG.log(TAG , temp.getBtMACAddress() + " "+ temp.getDateTime());
                LatLng latLng = new LatLng(temp.getLat() , temp.getLng());
                String info = DateConversion.toDisplayDateTimeFormat(temp.getDateTime());
                // The first row of the returned list gets a red marker and the camera centred on
                // it at zoom 16; every later row gets an orange one. For example, three rows give
                // one red marker that the camera frames and two orange ones.
                if(i == 0){
                     map.addMarker(new MarkerOptions().position(latLng).title(info).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                     map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0f));
                }else{
                    map.addMarker(new MarkerOptions().position(latLng).title(info).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
                }

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        /** On selecting action bar icons */
        int item_id = item.getItemId();
        // The Up arrow closes the activity; the call still falls through to the superclass, whose
        // result is returned.
        if (item_id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
