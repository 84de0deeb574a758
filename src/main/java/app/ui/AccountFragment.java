/*
 * Shows the signed-in user's account screen. It inflates the form and styles a login banner from
 * LoginManager's loginType. It then tracks edits to name, phone, gender and birthday through
 * change flags, which updateSaveButton turns into a black or gray save button. Clicks on the form,
 * on the date picker's buttons and on the gender popup all come back through this fragment's
 * listener methods, which share the flags, the open dialog and the popup fields. Logout and
 * password reset go through InfoAlertDialog, and logout picks its path from the same loginType.
 * onCreateView must run before any click handler, since it binds every view and builds the auth
 * clients.
 */
package app.ui;

import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.api.LineApiClient;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.activity.FragmentActivityBase;

import app.dialog.DatePickerDialog;
import app.dialog.InfoAlertDialog;
import app.etc.sync.LoginManager;
import app.common.text.builder.StringBuilderUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AccountFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
	/**
	 * Set in onAttach and handed to DatePickerDialog; because it is static, it holds the most
	 * recently attached fragment's context.
	 */
	public static Context appContext;
	public LinearLayout loginStyleLayout;
	public EditText nameEdit, phoneEdit;
	public TextView genderText, birthdayText, loginStyleText;
	public ImageView genderIcon, loginStyleIcon;
	public Button saveButton, logoutButton, resetPasswordButton;
	/**
	 * Display density used to turn dp offsets into pixels, e.g. 30dp becomes 60px at density 2.
	 */
	public float density = 0;

	/**
	 * Name and phone text captured right after inflation, before the text watchers are added.
	 */
	public String nameText, phoneText;
	public Date birthday;
	/**
	 * Any true flag makes updateSaveButton paint the save button black.
	 */
	public boolean nameChanged = false, phoneChanged = false, genderChanged = false, birthdayChanged = false;
	public ArrayList<String> genders = new ArrayList<String>();
	public PopupWindow genderPopup;
	public DatePickerDialog datePicker;

	public FirebaseAuth firebaseAuth;
	public LineApiClient lineAuthApi;
	/**
	 * Passed to the LINE client builder; onCreateView throws if it is empty.
	 */
	public String channelId = "YOUR_LINE_CHANNEL_ID";

	@Override
	public void onAttach(Context activity) {
		// Stored before super.onAttach so that later date-picker dialogs can use it as their
		// context.
		appContext = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setTitle(R.string.more_login_account);
		View v = inflater.inflate(R.layout.fm_more_account, container, false);

		density = getResources().getDisplayMetrics().density;

		nameEdit = (EditText) v.findViewById(R.id.account_name_et);
		phoneEdit = (EditText) v.findViewById(R.id.account_phone_et);
		genderText = (TextView) v.findViewById(R.id.account_gender_et);
		birthdayText = (TextView) v.findViewById(R.id.account_birthday_et);
		genderIcon = (ImageView) v.findViewById(R.id.account_gender_iv);
		saveButton = (Button) v.findViewById(R.id.account_save_btn);
		resetPasswordButton = (Button) v.findViewById(R.id.account_reset_password_btn);
		// Disabled by default; only the e-mail login branch below enables it and colors it red.
		resetPasswordButton.setEnabled(false);
		logoutButton = (Button) v.findViewById(R.id.account_logout_btn);
		loginStyleLayout = (LinearLayout) v.findViewById(R.id.account_login_style_ll);
		loginStyleIcon = (ImageView) v.findViewById(R.id.account_login_style_iv);
		loginStyleText = (TextView) v.findViewById(R.id.account_login_style_tv);

		// The gender icon and the gender text both open the same popup; the save button gets no
		// listener here.
		genderIcon.setOnClickListener(this);
		birthdayText.setOnClickListener(this);
		genderText.setOnClickListener(this);
		resetPasswordButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);

		genders.add("男");
		genders.add("女");
		genders.add("其他");

		// Types 0 and 1 show the same info string with a different background and icon, type 2
		// shows a masked e-mail, and any other value leaves the layout defaults.
		switch (LoginManager.getInstance().loginType) {
			case 0:
				loginStyleText.setText(getString(R.string.more_login_account_info));
				loginStyleLayout.setBackgroundResource(R.color.login_google_button);
				loginStyleIcon.setImageResource(R.drawable.btn_login_google);
				break;
			case 1:
				loginStyleText.setText(getString(R.string.more_login_account_info));
				loginStyleLayout.setBackgroundResource(R.color.login_line_button);
				loginStyleIcon.setImageResource(R.drawable.btn_login_line);
				break;
			case 2:
				FirebaseAuth loginAuth = LoginManager.getInstance().auth;
				FirebaseUser firebaseUser = loginAuth != null ? loginAuth.getCurrentUser() : null;
				String email = "";
				if (firebaseUser != null) {
					email = firebaseUser.getEmail();
				}
				// Mask the first four characters of the e-mail address
				if (email.length() > 3) {
					email = StringBuilderUtil.concat(repeatString("*", 4), email.substring(4));
				} else {
					// Addresses of three characters or fewer, including the empty default used
					// when no user is signed in, become all asterisks.
					email = repeatString("*", email.length());
				}
				loginStyleText.setText(String.format(getString(R.string.more_login_account_info_email), email));
				loginStyleLayout.setBackgroundResource(R.color.login_email_button);
				loginStyleIcon.setImageResource(R.drawable.btn_login_email);
				resetPasswordButton.setEnabled(true);
				resetPasswordButton.setTextColor(getResources().getColor(R.color.red));
				break;
		}

		nameText = nameEdit.getText().toString();
		phoneText = phoneEdit.getText().toString();

		// The initial lengths are handed to the watchers along with this fragment.
		int nameTextLength = nameEdit.getText().length();
		int phoneTextLength = phoneEdit.getText().length();

		nameEdit.addTextChangedListener(new FieldTextWatcher(this, nameTextLength));
		phoneEdit.addTextChangedListener(new MaxLengthWatcher(this, phoneTextLength));

		firebaseAuth = FirebaseAuth.getInstance();

		// Build the LINE API client and wrap it in a dynamic proxy
		Context activity = getActivity();
		String lineChannelId = channelId;
		// Fails fast with IllegalArgumentException rather than building a client with no channel.
		if (TextUtils.isEmpty(lineChannelId)) {
			throw new IllegalArgumentException("channel id is empty");
		}
		// The builder gets the application context rather than the activity itself.
		Context applicationContext = activity.getApplicationContext();
		lineAuthApi = new LineApiClientBuilder(applicationContext, lineChannelId).build();

		return v;
	}

	/**
	 * Builds the result by appending the string i times; a zero or negative i yields "", and
	 * repeatString("*", 4) gives "****".
	 */
	public final String repeatString(String string, int i) {
		String result = "";
		while (i > 0) {
			result = StringBuilderUtil.concat(result, string);
			i--;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.account_birthday_et:
				// The dialog reports its cancel and confirm clicks back to onClick through
				// clickListener.
				datePicker = new DatePickerDialog(appContext, null);
				datePicker.clickListener = this;
				datePicker.show();
				break;
			case R.id.dialog_date_picker_cancel_tv:
				// Guards against a second click arriving after the dialog was dismissed and
				// cleared.
				if (datePicker == null)
					return;
				datePicker.dismiss();
				datePicker = null;
				break;
			case R.id.dialog_date_picker_confirm_tv:
				if (datePicker == null)
					return;
				birthday = datePicker.selectedDate;
				// A confirm with no selected date just closes the dialog without marking the
				// birthday as changed.
				if (birthday != null) {
					birthdayText.setTextColor(Color.BLACK);
					birthdayText.setText(new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(birthday));

					birthdayChanged = true;
					updateSaveButton();
				}
				datePicker.dismiss();
				datePicker = null;
				break;
			case R.id.account_gender_iv:
			case R.id.account_gender_et:
				// The icon flips to dropup while the popup is open; onDismiss flips it back.
				genderIcon.setImageResource(R.drawable.btn_dropup);
				PopupWindow popupWindow = new PopupWindow(getActivity());
				LinearLayout layout = new LinearLayout(getActivity());
				// The list is as wide as the gender text and indented 30dp, e.g. 90px at density
				// 3.
				LinearLayout.LayoutParams params =
						new LinearLayout.LayoutParams(genderText.getWidth(),
								LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins((int) (30 * density), 0, 0, 0);
				layout.setGravity(Gravity.LEFT);
				GenderAdapter genderAdapter = new GenderAdapter(getActivity(), R.layout.list_item_carid, genders);
				ListView listView = new ListView(getActivity());
				Drawable divider = new ColorDrawable(Color.parseColor("#9D9D9D"));
				listView.setDivider(divider);
				listView.setDividerHeight(1);
				listView.setAdapter(genderAdapter);
				listView.setOnItemClickListener(this);
				layout.addView(listView, params);
				// Being focusable and outside-touchable lets a tap elsewhere close the popup,
				// which then calls onDismiss.
				popupWindow.setFocusable(true);
				popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
				popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
				popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				popupWindow.setOutsideTouchable(true);
				popupWindow.setOnDismissListener(this);
				popupWindow.setContentView(layout);
				genderPopup = popupWindow;
				// Stored so onItemClick can dismiss it; shown 5dp below the clicked view.
				genderPopup.showAsDropDown(v, 0, (int) (5 * density));
				break;
			case R.id.account_logout_btn:
				// Passing true picks the confirm-style dialog whose positive button logs out.
				vAlertDialog(true, null, getString(R.string.more_login_account_logout), null);
				break;
			case R.id.account_reset_password_btn:
				showResetPasswordDialog(getString(R.string.more_login_email_alert_reset_password_title), getString(R.string.more_login_email_alert_reset_password));
				break;
		}
	}

	@Override
	public void onDismiss() {
		genderIcon.setImageResource(R.drawable.btn_dropdown);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the same genders list that the adapter displays.
		genderText.setText(genders.get(position));
		genderChanged = true;
		updateSaveButton();
		// Dismissing triggers onDismiss, which restores the dropdown icon.
		genderPopup.dismiss();
	}

	public final void updateSaveButton() {
		if (nameChanged || phoneChanged || genderChanged || birthdayChanged) {
			saveButton.setBackgroundResource(R.drawable.bg_btn_black);
		} else {
			saveButton.setBackgroundResource(R.drawable.bg_btn_gray);
		}
	}

	/**
	 * With isInfoAlert false it shows a remarks dialog that includes errorMsg. With true it shows
	 * an options dialog whose listener supplies no custom button text and calls logout only when
	 * the positive button is pressed.
	 */
	public final void vAlertDialog(boolean isInfoAlert, String vTitle, String vDesc, final String errorMsg) {
		if (!isInfoAlert) {
			InfoAlertDialog.showWithRemarks(getFragmentManager(), vTitle, vDesc, errorMsg);
		} else {
			InfoAlertDialog.showWithOptions(getFragmentManager(), vTitle, vDesc, true, new InfoAlertDialog.InfoAlertListener() {
				@Override
				public String getButtonText(boolean whichButton) {
					return null;
				}

				@Override
				public void onButtonClicked(boolean whichButton) {
					if (whichButton) {
						logout(AccountFragment.this, false);
					}
				}
			});
		}
	}

	public final void showResetPasswordDialog(String title, String description) {
		// ResetPasswordCallback receives this fragment and handles the dialog's buttons.
		InfoAlertDialog.showWithOptions(getFragmentManager(), title, description, true, new ResetPasswordCallback(this));
	}

	/**
	 * Renders each gender label from the outer genders list in the list_item_carid row layout, for
	 * both list and dropdown use.
	 */
	public class GenderAdapter extends ArrayAdapter<String> {
		public LayoutInflater inflater;

		public GenderAdapter(Activity activity, int txtViewResourceId, ArrayList<String> objects) {
			super(activity, txtViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return bindView(convertView, position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return bindView(convertView, position);
		}

		public final View bindView(View convertView, int position) {
			View view = convertView;
			GenderViewHolder holder;

			// New rows are inflated and given a holder in their tag; recycled rows reuse that
			// holder and skip findViewById.
			if (convertView == null) {
				holder = new GenderViewHolder();
				inflater =
						(LayoutInflater) (getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				view = inflater.inflate(R.layout.list_item_carid, null, false);
				holder.label = (TextView) view.findViewById(R.id.text1);

				view.setTag(holder);
			} else {
				holder = (GenderViewHolder) view.getTag();
			}
			holder.label.setText(genders.get(position));

			return view;
		}

		public class GenderViewHolder {
			public TextView label;
		}
	}

	/**
	 * Static so it can be called without an instance method. Types 0 and 2 sign out of Firebase
	 * and finish the activity at once, first setting result code 1001 with an empty Intent when
	 * fromFilterStage is true. Type 1 hands the work to ActivityFinisher on a new thread, and any
	 * other type does nothing.
	 */
	public static void logout(AccountFragment fragment, boolean fromFilterStage) {
		switch (LoginManager.getInstance().loginType) {
			case 0:
			case 2:
				fragment.firebaseAuth.signOut();
				if (fromFilterStage) {
					Intent i = new Intent();
					fragment.getActivity().setResult(1001, i);
					fragment.getActivity().finish();
				} else {
					((FragmentActivityBase) fragment.getActivity()).finish();
				}
				break;
			case 1:
				new Thread(new ActivityFinisher(fragment, fromFilterStage)).start();
				break;
		}
	}
}
