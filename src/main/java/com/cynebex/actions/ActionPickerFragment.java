/*
 * Shows one category page of the action picker as a grid and turns a tapped item into a result for
 * the hosting ActionPickerTabs activity. newInstance packs the page index and the hide and
 * long-press flags into the arguments, onCreate reads them back, and onCreateView builds an
 * AddActionAdapter from them and colours the grid's edge glow by the page index. A tap must pass
 * three gates in order (permission, unlock, root) before its action tag decides whether to start a
 * picker activity, ask for device admin, or hand the item straight to the activity's cleanup.
 * Pickers are started through the activity, so their results arrive in ActionPickerTabs, not here.
 */
package com.cynebex.actions;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cynebex.keycut.R;
import com.cynebex.utils.ResourceUtils;
import com.cynebex.utils.helpers.AlertDialogHelper;
import com.cynebex.utils.widgets.AwesomeGridView;

/**
 * The fragment for the Action Picker tabs.
 */
public class ActionPickerFragment extends Fragment implements AdapterView.OnItemClickListener {

	/** The key to put the current content position to the args Bundle. */
	private static final String KEY_INDEX = "index";
	/**
	 * newInstance writes each of these keys and onCreate reads them back, so both sides must use
	 * the same constant.
	 */
	private static final String KEY_HIDE_HOTWORDS = "hideHotwords";
	private static final String KEY_HIDE_TOOLBOX = "hideToolbox";
	private static final String KEY_IS_LONGPRESS = "isLongPress";

	/**
	 * Tab index in the range 0 to 5; it picks both the adapter's category and the colour in
	 * ActionPickerAdapter.FRAGMENT_COLOURS, so a value outside that range throws in onCreateView.
	 */
	private int mIndex;
	private boolean mHideHotwords, mHideToolbox;
	private boolean mIsLongPress;

	private AddActionAdapter mAdapter;

	private AwesomeGridView mGridView;

	/**
	 * Creates a new instance of the fragment.
	 */
	public static ActionPickerFragment newInstance(int index, boolean hideHotwords, boolean hideToolbox, boolean isLongPress) {
		// The settings go into the arguments Bundle rather than constructor fields, so the system
		// can recreate the fragment with the same page and flags.
		ActionPickerFragment fragment = new ActionPickerFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_INDEX, index);
		args.putBoolean(KEY_HIDE_HOTWORDS, hideHotwords);
		args.putBoolean(KEY_HIDE_TOOLBOX, hideToolbox);
		args.putBoolean(KEY_IS_LONGPRESS, isLongPress);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // A retained instance is kept across configuration changes, so the fields read below keep
        // their values without onCreate running again.
        setRetainInstance(true);

		Bundle args = getArguments();
		// With no arguments every field keeps its default: index 0 (the apps page) and all flags
		// false.
		if (args != null) {
			mIndex = args.getInt(KEY_INDEX);
			mHideHotwords = args.getBoolean(KEY_HIDE_HOTWORDS);
			mHideToolbox = args.getBoolean(KEY_HIDE_TOOLBOX);
			mIsLongPress = args.getBoolean(KEY_IS_LONGPRESS);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A new adapter is built each time the view is created, so the grid reflects the stored
		// flags whenever the page is shown again.
		mAdapter = new AddActionAdapter(mHideHotwords, mHideToolbox, mIsLongPress, mIndex, getActivity());

		View view = inflater.inflate(R.layout.action_picker_fragment, container, false);

		mGridView = (AwesomeGridView) view.findViewById(com.cynebex.utils.R.id.gridView);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		
		// For example, mIndex 2 picks accent_colour_toggle for the overscroll glow.
		int colour = ResourceUtils.getColor(ActionPickerAdapter.FRAGMENT_COLOURS[mIndex]);
		mGridView.setEdgeEffectColors(colour);

		return view;
	}
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaching the adapter drops the grid's reference to it before the view field is cleared.
		mGridView.setAdapter(null);
		mGridView = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The casts assume AddActionAdapter.getItem returns ListItem objects and that the host
		// activity is ActionPickerTabs.
		AddActionAdapter.ListItem item = (AddActionAdapter.ListItem) mAdapter.getItem(position);
		ActionPickerTabs mActivity = (ActionPickerTabs) getActivity();

		// Check for any missing permissions.
		if (!item.hasPermission) {
			AlertDialogHelper.informationDialog(mActivity, R.string.permissions_dialog_alert_title,
					R.string.permissions_dialog_alert_message);
			return;
		}

		// Check for whether the app is unlocked.
		if (!item.isUnlocked) {
			AlertDialogHelper.unlockerDialog(getActivity());
			return;
		}

		// Check for root binary.
		if (item.rootNotFound) {
			AlertDialogHelper.informationDialog(mActivity, R.string.root_dialog_alert_title,
					R.string.root_dialog_alert_message);
			return;
		}
		
		// Reached only when all three gates pass. Picker cases start activities through mActivity,
		// so results land in ActionPickerTabs.onActivityResult under the matching request code;
		// the other cases end in cleanup, which sets the result and finishes.
		switch (item.actionTag) {

		// Prompt the user to pick an app to launch.
		case "com.cynebex.actions.keycut.APP_LAUNCHER":
			// A MAIN/LAUNCHER template intent lets ActivityPicker list launchable apps; the
			// APPLICATION extra marks this as an app pick.
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			Intent intent = new Intent(getActivity(), ActivityPicker.class);
			intent.putExtra(Intent.EXTRA_INTENT, mainIntent);
			intent.putExtra("com.cynebex.actions.keycut.extra.APPLICATION", true);
			mActivity.startActivityForResult(intent, ActionPickerTabs.REQUEST_PICK_APPLICATION);
			break;

			case "com.cynebex.actions.keycut.APP_ACTIVITY":
				Intent pickActivity = new Intent(getActivity(), ActivityShortcutPicker.class);
				pickActivity.putExtra(Intent.EXTRA_TITLE, getText(R.string.title_select_activity));
				mActivity.startActivityForResult(pickActivity, ActionPickerTabs.REQUEST_PICK_ACTIVITY);
				break;

		case "com.cynebex.actions.keycut.APP_SHORTCUT":

			Intent pickShortcut = new Intent(getActivity(), ActivityPicker.class);
			pickShortcut.putExtra(Intent.EXTRA_INTENT,
					new Intent(Intent.ACTION_CREATE_SHORTCUT));
			pickShortcut.putExtra(Intent.EXTRA_TITLE,
					getText(R.string.title_select_shortcut));
			mActivity.startActivityForResult(pickShortcut, ActionPickerTabs.REQUEST_PICK_SHORTCUT);

			break;

		// The empty tag is still non-null, so cleanup returns a result, and the empty label
		// matches none of cleanup's permission checks.
		case "com.cynebex.actions.keycut.APP_NONE":
			// No action.
			mActivity.cleanup("", "", item.image);
			break;

		case "com.cynebex.actions.keycut.POWER_KEY":
			DevicePolicyManager dpm = (DevicePolicyManager) mActivity.getSystemService(Context.DEVICE_POLICY_SERVICE);
			ComponentName adminComponent = new ComponentName(mActivity, KeyAdminReceiver.class);

			// Without an active device admin the request goes out first; on RESULT_OK,
			// onActivityResult calls cleanup with the power-key tag itself, so the tapped item is
			// not needed again.
			if (!dpm.isAdminActive(adminComponent)) {
				Intent enableIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
				enableIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
				mActivity.startActivityForResult(enableIntent, ActionPickerTabs.REQUEST_CODE_ENABLE_ADMIN);
			} else {
				mActivity.cleanup("com.cynebex.actions.keycut.POWER_KEY", item.text.toString(), item.image);
			}
			break;
			
		// These cases and the default all forward the item's tag, label text and image to cleanup
		// unchanged.
		case "com.cynebex.actions.keycut.SOS":
			mActivity.cleanup(item.actionTag, item.text.toString(), item.image);
			break;
			
		case "com.cynebex.actions.keycut.CAB":
			mActivity.cleanup(item.actionTag, item.text.toString(), item.image);
			break;
			
		case "com.cynebex.actions.keycut.S_DRINK":
			mActivity.cleanup(item.actionTag, item.text.toString(), item.image);
			break;

		default:
			mActivity.cleanup(item.actionTag, item.text.toString(), item.image);
			break;
		}
	}
}
