/*
 * Hosts the six action-category pages in a swipeable pager and turns the user's choice into the
 * result intent returned to the caller, keyed by the CORE_KEY extra. postCreate wires up the
 * pager, the tabs and a scroll listener that blends the action bar and tab strip colours between
 * neighbouring pages. A pick arrives either from a fragment calling cleanup or from
 * onActivityResult after an app, activity or shortcut picker returns; both paths store any icon in
 * a file named after the core key and then finish. When an action needs camera, write-settings or
 * call-phone permission, the pending pick is held in fields and replayed once the answer comes
 * back.
 */
package com.cynebex.actions;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.widget.Toast;

import com.cynebex.keycut.BlankContainner;
import com.cynebex.keycut.BlankContainnerWalkWithMe;
import com.cynebex.keycut.R;
import com.cynebex.log.LOG;
import com.cynebex.utils.ImageUtils;
import com.cynebex.utils.Log;
import com.cynebex.utils.ResourceUtils;
import com.cynebex.utils.activities.AwesomeActivity;
import com.cynebex.utils.helpers.PackageHelper;
import com.cynebex.utils.interfaces.AdMobInterface;
import com.cynebex.utils.widgets.AwesomeViewPager;
import com.cynebex.utils.widgets.SlidingTabLayout;

/**
 * Activity to display the add action picker fragments.
 */
public class ActionPickerTabs extends AwesomeActivity implements AdMobInterface {

	/**
	 * Sharing the adapter's array keeps the bar colours and the grid edge colours aligned by page
	 * index.
	 */
	private static final int[] FRAGMENT_COLOURS = ActionPickerAdapter.FRAGMENT_COLOURS;

	/** The request code for the add action picker. */
	static final int REQUEST_PICK_APPLICATION = 414,
			REQUEST_PICK_ACTIVITY = 417,
			REQUEST_PICK_SHORTCUT = 488,
			REQUEST_CREATE_SHORTCUT = 678,
			REQUEST_CODE_ENABLE_ADMIN = 311;

	/** The core key to set the intent for. */
	private String mCoreKey = null;

	/** The viewpager to display the fragments on. */
	private AwesomeViewPager mViewPager;

	/** The tab layout with the fragment titles. */
	private SlidingTabLayout mSlidingTabLayout;


	/**
	 * Permission request codes for onRequestPermissionsResult; READ_WRITE_SETTINGS_REQUEST is used
	 * as an activity request code instead, because write-settings access is granted on a settings
	 * screen.
	 */
	private final static  int READ_CAMERA_REQUEST = 1;
	private static final int READ_WRITE_SETTINGS_REQUEST = 2;
	private static final int CALL_PHONE_REQUEST = 3;
	/**
	 * The pending pick (tag, label, icon) that getPermission saves and the answer handlers replay
	 * through cleanup.
	 */
	String broadcastIntent = null,label = null;
	Drawable drawable = null;
	/**
	 * The shortcut intent and create-shortcut result that requestCallPhonePermission saves, for
	 * replay after the CALL_PHONE answer.
	 */
	private Intent call_phone_intent = null;
	private Intent data = null;


	@Override
	protected void preCreate(Bundle savedInstanceState) {
		// The views found here are used later by postCreate, onResume and setBarColours.
		setContentView(R.layout.action_picker);

		// Initialize the views.
		mViewPager = (AwesomeViewPager) findViewById(R.id.pager);
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		mSlidingTabLayout.setSelectedIndicatorColors(Color.BLACK);
	}

	@Override
	protected void postCreate(Bundle savedInstanceState) {

		// Get the core key.
		Intent intent = getIntent();
		// The core key names the icon file written under getFilesDir(), and a key containing
		// "long" marks the pick as a long-press action.
		mCoreKey = intent.getStringExtra("com.cynebex.actions.keycut.extra.CORE_KEY");

		// Check if the intent has been set properly to edit.
		if (mCoreKey == null || mCoreKey.equals(""))
		{
			// With a missing or empty key there is nowhere to store the result, so the activity
			// closes with a toast before any pager setup.
			Toast.makeText(this, R.string.action_picker_invalid_key, Toast.LENGTH_SHORT).show();
			finish();

			return;
		}

		// The count of 6 matches the six entries in the colour and title arrays, and a key
		// containing "long" passes isLong true to every page.
		ActionPickerAdapter mAdapter = new ActionPickerAdapter(getSupportFragmentManager(),
				intent.getBooleanExtra("com.cynebex.actions.keycut.extra.HIDE_HOTWORDS", false),
				intent.getBooleanExtra("com.cynebex.actions.keycut.extra.HIDE_TOOLBOX", false),
				mCoreKey.contains("long"),
				6);
		mViewPager.setAdapter(mAdapter);

		// Set the edge effect colours.
		mViewPager.setLeftEdgeEffectColorRes(FRAGMENT_COLOURS[0]);
		// With the count of 6 this is FRAGMENT_COLOURS[5].
		mViewPager.setRightEdgeEffectColorRes(FRAGMENT_COLOURS[mAdapter.getCount() - 1]);

		// Set the tab layout to the view pager.
		mSlidingTabLayout.setViewPager(mViewPager);
		mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {}
			@Override
			public void onPageScrolled(int position, float offset, int pixelOffset) {
				if (offset != 0) {
					// offset is the fraction scrolled from page position toward position + 1; at
					// exactly 0 nothing is blended and the colours stay as they are.
					setBarColours(FRAGMENT_COLOURS[position + 1], FRAGMENT_COLOURS[position], offset);
				}
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});

		// Enable the back arrow in the action bar.
		setDisplayHomeAsUpEnabled(true);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();

		mSlidingTabLayout.setViewPager(null);
		mSlidingTabLayout.setOnPageChangeListener(null);
		mViewPager.setOnPageChangeListener(null);
		mViewPager = null;
	}
	@Override
	public void onResume() {
		super.onResume();

		// Restores the solid colour of the visible page; for example, page 3 uses
		// accent_colour_button at both ends with offset 0.
		int position = mViewPager.getCurrentItem();
		int colour = FRAGMENT_COLOURS[position];
		setBarColours(colour, colour, 0f);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// App and activity picks return the picker's result intent as this activity's result,
		// after saving any icon it carries.
		if (requestCode == REQUEST_PICK_APPLICATION || requestCode == REQUEST_PICK_ACTIVITY) {
			if (resultCode == RESULT_OK && data != null) {
				checkForIcon(data);
				setResult(RESULT_OK, data);
				finish();
			}
			
			
			
		} else if (requestCode == REQUEST_PICK_SHORTCUT) {
			
			if (resultCode == RESULT_OK && data != null) {
				// The returned intent launches the chosen shortcut-creating activity, whose own
				// result arrives as REQUEST_CREATE_SHORTCUT.
				startActivityForResult(data, REQUEST_CREATE_SHORTCUT);
			}
			
			
			
		} else if (requestCode == REQUEST_CREATE_SHORTCUT) {
			
			if (resultCode == RESULT_OK && data != null) {

				// This is the intent the shortcut would fire; if it is absent, the result is
				// ignored and the picker stays open.
				Intent shortcut = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				if (shortcut != null) {

					//for calling directly permission

					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						// A CALL_PRIVILEGED shortcut without CALL_PHONE permission is held back,
						// and onRequestPermissionsResult completes it if the permission is
						// granted.
						if(shortcut.toString().contains("CALL_PRIVILEGED") && ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
							requestCallPhonePermission(data);
							return;
						}
					}


					shortcut.putExtra("com.cynebex.actions.keycut.extra.SHORTCUT_LABEL",
							data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
					checkForIcon(data);
					setResult(RESULT_OK, shortcut);
					finish();
				}
			}
			
			
			
		} else if (requestCode == READ_WRITE_SETTINGS_REQUEST) {
			// Back from the write-settings screen: the pick saved by getPermission is replayed.
			if (broadcastIntent != null && Settings.System.canWrite(this)) {
				cleanup(broadcastIntent, label, drawable);
			}
		} else if (requestCode == REQUEST_CODE_ENABLE_ADMIN) {
			// Once admin is granted, the power-key pick finishes with a fixed label and icon
			// rather than the tapped item's.
			if (resultCode == RESULT_OK) {
				String label = getString(R.string.power_key);
				cleanup("com.cynebex.actions.keycut.POWER_KEY", label, ResourceUtils.getDrawable(R.drawable.ic_power));
			}
		}
	}

	/**
	 * Checks the extras of the intent for an icon, and stores it in the key if there is one.
	 */
	private void checkForIcon(Intent data) {

		// Icon sources are tried in order: a Bitmap extra, a Drawable extra, then a resource in
		// another package; each one writes to filesDir/<core key>, replacing any earlier file.
		Parcelable icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		String filesDir = getFilesDir().getAbsolutePath();

		if (icon != null && icon instanceof Bitmap) {
			ImageUtils.writeBitmapToFile((Bitmap) icon, filesDir + "/" + mCoreKey, false);
		} else if (icon != null && icon instanceof Drawable) {
			ImageUtils.writeDrawableToFile((Drawable) icon, filesDir + "/" + mCoreKey, true);
		} else {

			Parcelable iconResource = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
			if (iconResource != null && iconResource instanceof Intent.ShortcutIconResource) {

				try {
					Intent.ShortcutIconResource res = (Intent.ShortcutIconResource)iconResource;
					Resources resources = PackageHelper.get()
							.getResourcesForApplication(res.packageName);
					// The resource name is fully qualified, so the type and package arguments are
					// null.
					int id = resources.getIdentifier(res.resourceName, null, null);
					Drawable d = resources.getDrawable(id);
					ImageUtils.writeDrawableToFile(d, filesDir + "/" + mCoreKey, true);
				} catch (Exception e) {
					// A lookup failure is only logged, and the pick still goes through without an
					// icon.
					Log.debug("Could not load shortcut icon: " + iconResource);
				}
			}
		}
	}

	/**
	 * Cleanup function to finish.
	 */
	public void cleanup(String tag, String label, Drawable drawable) {
		// The permission gates match on the English label text. Each miss hands the pick to
		// getPermission and returns, and on a grant the pick comes back to cleanup with the same
		// arguments.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//flash light
			if (label.equalsIgnoreCase("Flashlight")) {
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					getPermission(tag, label, drawable);
					return;
				}
			}
			//	for wifi
			if (label.equalsIgnoreCase("Wi-Fi") ||
					label.equalsIgnoreCase("Hotspot") ||
					label.equalsIgnoreCase("Auto-rotate") ||
					label.equalsIgnoreCase("Brightness")) {
				if (!(Settings.System.canWrite(this))) {
					getPermission(tag, label, drawable);
					return;
				}
			}
		}

		// A null tag finishes without setting any result.
		if (tag != null) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("com.cynebex.actions.keycut.extra.BROADCAST_INTENT", tag);
			returnIntent.putExtra("com.cynebex.actions.keycut.extra.SHORTCUT_LABEL", label);

			String msservicetypeid = "NA";
			String serviceID = null;

			// Service tags are expected in the form ...SERVICE.<type>.<id>. For example, the
			// suffix ".SERVICE.1.42" gives type "1", the text between its first 9 characters and
			// the last dot, and id "42", the text after the last dot.
			if (tag.toString().contains(".SERVICE")) {
				msservicetypeid = tag.toString().substring(tag.toString().indexOf(".SERVICE"));
				msservicetypeid = msservicetypeid.substring("".concat(".SERVICE").length() + 1, msservicetypeid.lastIndexOf("."));

				serviceID = tag.toString().substring(tag.toString().indexOf(".SERVICE"));
				serviceID = serviceID.substring(serviceID.lastIndexOf(".") + 1);

				LOG.log("ActionPickerTabs", "msservicetypeid " + msservicetypeid);
				LOG.log("ActionPickerTabs", "serviceID " + serviceID);
			}

			// Open the container for SOS or services of type 1.
			if (label.equalsIgnoreCase("SOS") || msservicetypeid.equalsIgnoreCase("1")) {
				Intent it = new Intent(ActionPickerTabs.this, BlankContainner.class);
				if (serviceID != null) {
					it.putExtra("serviceID", serviceID);
				}
				startActivity(it);
			}

			// Open the walk-with-me container.
			if (label.equalsIgnoreCase(getResources().getString(R.string.walk_with_me))) {
				Intent it = new Intent(ActionPickerTabs.this, BlankContainnerWalkWithMe.class);
				startActivity(it);
			}

			if (drawable != null) {
				String filesDir = getFilesDir().getAbsolutePath();
				// The item's image overwrites any icon file already stored for this core key.
				ImageUtils.writeDrawableToFile(drawable, filesDir + "/" + mCoreKey, true);
			}
			setResult(RESULT_OK, returnIntent);
		}
		finish();
	}

	//	execute on clicking back
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Sets the background colours from two tab colours and a scroll offset.
	 */
	protected void setBarColours(int leftId, int rightId, float offset) {

		// leftId and rightId are colour resource ids, not colour values; blendColorResources mixes
		// them by offset.
		int colour = ImageUtils.blendColorResources(leftId, rightId, offset);

		setActionBarBackgroundColor(colour);
		mSlidingTabLayout.setBackgroundColor(colour);
	}


	@TargetApi(23)
	private void getPermission(String tag, String name, Drawable drawable) {
		// Each branch saves the pending pick before asking, so the answer handler can replay it.
		if (name.equalsIgnoreCase("Flashlight")) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
				broadcastIntent = tag;
				label = name;
				this.drawable = drawable;
				requestPermissions(new String[]{Manifest.permission.CAMERA}, READ_CAMERA_REQUEST);
			}
		} else if (name.equalsIgnoreCase("Wi-Fi") ||
				name.equalsIgnoreCase("Hotspot") ||
				name.equalsIgnoreCase("Auto-rotate") ||
				name.equalsIgnoreCase("Brightness")) {

			if (!(Settings.System.canWrite(this))) {
				broadcastIntent = tag;
				label = name;
				this.drawable = drawable;

				try {
					// Write-settings access is granted on a system screen for this package; its
					// return is handled under READ_WRITE_SETTINGS_REQUEST, which checks canWrite
					// again.
					Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:" + getPackageName()));
					startActivityForResult(intent, READ_WRITE_SETTINGS_REQUEST);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == READ_CAMERA_REQUEST) {
			if (grantResults.length == 1 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Replay needs the tag, label and icon all saved, so a pick without an image is
				// not replayed.
				if (broadcastIntent != null && label != null && drawable != null) {
					cleanup(broadcastIntent, label, drawable);
				}
			} else {
				LOG.toast(this, "Permission required to access Flashlight!");
			}
		} else if(requestCode == CALL_PHONE_REQUEST) {
			if (grantResults.length == 1 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Completes the shortcut the same way the CREATE_SHORTCUT branch does, using the
				// saved intent and result data.
				if (call_phone_intent != null && data != null) {

					Intent shortcut = call_phone_intent;

					shortcut.putExtra("com.cynebex.actions.keycut.extra.SHORTCUT_LABEL",
							data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
					checkForIcon(data);
					setResult(RESULT_OK, shortcut);
					finish();
				}
			} else {
				LOG.toast(this, "Permission required to access Direct Dial!");
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@TargetApi(23)
	private void requestCallPhonePermission(Intent data) {
		// Reads the shortcut from data again and repeats the caller's check before saving state
		// and asking for CALL_PHONE.
		Intent shortcut= (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		if (shortcut.toString().contains("CALL_PRIVILEGED") && ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);

			call_phone_intent = shortcut;
			this.data = data;

			requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALL_PHONE_REQUEST);
		}
	}
}
