/*
 * Shows one card handed over by the launching screen: its image scaled to half the screen height,
 * and its HTML description in a WebView. init fills these views only when the intent names
 * "MyCardFragment" as its source and carries a serialized CardBean under "card_details"; otherwise
 * they stay empty. The code and QR buttons each open a translucent full-screen dialog that closes
 * when its overlay is tapped.
 */
package com.cynebex.keycut;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynebex.bean.CardBean;
import com.cynebex.common.GetScreenDimen;

public class CardDetailsActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private static final String TAG = "CardDetailsActivity";
    private TextView redeem_via;
    private ActionBar actionBar;
    private ImageView imgv_card;
    private WebView card_description;
    private Button card_details_nfc;
    private Button card_details_qr;
    private Button card_details_code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_details);

        init();


    }

    /**
     * The toolbar is set up first so the up arrow reaches onOptionsItemSelected. The redeem-via
     * label is rendered from an HTML string resource.
     */
    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_card_details_include);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        imgv_card = (ImageView) findViewById(R.id.imgv_card);
        card_description = (WebView) findViewById(R.id.wv_card_description);
        redeem_via = (TextView) findViewById(R.id.txtv_redeem_via);
        redeem_via.setText(Html.fromHtml(getResources().getString(R.string.redeem_via)));

        card_details_nfc=(Button) findViewById(R.id.btn_card_details_nfc);
        // Each button gets its own CustomButtonClick, whose handler works only from the clicked
        // view's id.
        card_details_nfc.setOnClickListener(new CustomButtonClick());

        card_details_qr=(Button) findViewById(R.id.btn_card_details_qr);
        card_details_qr.setOnClickListener(new CustomButtonClick());

        card_details_code=(Button) findViewById(R.id.btn_card_details_code);
        card_details_code.setOnClickListener(new CustomButtonClick());

        // Fill Card Details
        Intent mIntent=getIntent();
        // Both checks must pass: class_name must equal "MyCardFragment" and card_details must be
        // present.
        if(mIntent.hasExtra("class_name")) {
            if((mIntent.getStringExtra("class_name").equals("MyCardFragment"))&&(mIntent.hasExtra("card_details")))
            {

                CardBean mCardBean=(CardBean) mIntent.getSerializableExtra("card_details");
                imgv_card.setImageBitmap(resizeImage(mCardBean));
                // JavaScript is enabled before loadData, so scripts in the description can run.
                // The description is loaded as HTML in UTF-8.
                card_description.getSettings().setJavaScriptEnabled(true);
                card_description.loadData(mCardBean.getCardDescription(), "text/html", "UTF-8");

            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Height is half the screen height and width is 1.6 times that. A screen height of 1920 gives
     * 960 high by 1536 wide, and the int casts drop any fraction. The card's image resource must
     * be a bitmap drawable, since it is cast to BitmapDrawable.
     */
    private Bitmap resizeImage(CardBean mcardBean) {
        double screenHeight=GetScreenDimen.getScreenHeight(this);
        double ResizedHeight=screenHeight/2;
        double ResizedWidth=ResizedHeight*1.6d;

        Drawable mDrawable = getResources().getDrawable(mcardBean.getCardImage());
        Bitmap mDummy_bitmap = ((BitmapDrawable) mDrawable).getBitmap();
        return Bitmap.createScaledBitmap(mDummy_bitmap, (int) ResizedWidth, (int) ResizedHeight, true);

    }

    /**
     * Dispatches on view id: the code button opens the code overlay and the QR button the QR
     * overlay. Other ids are ignored.
     */
    private class CustomButtonClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_card_details_code:
                    redeemViaCode();
                    break;
                case R.id.btn_card_details_qr:
                    redeemViaQR();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * RedeemVia QR-Code
     */
    private void redeemViaQR() {
        // The translucent no-title theme lets the dialog cover the whole screen. The overlay is
        // looked up only after the dialog's content is set, and tapping it dismisses the dialog.
        final Dialog dialog = new Dialog(CardDetailsActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.show_qr);
        dialog.show();
        RelativeLayout rel_overlay_container=(RelativeLayout) dialog.findViewById(R.id.rel_overlay_container);
        rel_overlay_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * RedeemVia Code
     */
    private void redeemViaCode() {

        // Follows the same steps as redeemViaQR, using the show_code layout instead.
        final Dialog dialog = new Dialog(CardDetailsActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.show_code);
        dialog.show();
        RelativeLayout rel_overlay_container=(RelativeLayout) dialog.findViewById(R.id.rel_overlay_container);
        rel_overlay_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });



    }
}
