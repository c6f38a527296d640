/*
 * Shows a form prefilled from the stored user info and hands the edited name, birth year and
 * gender to the callbacks. onCreateView fills the fields and onClick reads them back: submit
 * requires one gender button to be checked, and cancel reports the cancellation.
 */
package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.welmenex.account.AccountUtils;
import com.welmenex.filmaa.R;

import ir.yrajabi.BetterActivity;

import model.UserInfo;

import app.UiUtils;

import net.soulwolf.widget.materialradio.MaterialRadioButton;

public class ProfileEditFragment extends ProfileBaseFragment implements View.OnClickListener
{
	public EditText nameField;
	public NumberPicker birthYearPicker;
	public MaterialRadioButton maleButton, femaleButton;

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.profile_edit_submit_btn:
				// Without a checked gender nothing is sent and an error toast appears instead.
				if(maleButton.isChecked() || femaleButton.isChecked())
				{
					// Gender travels as a boolean taken from maleButton alone: true for male,
					// false when only female is checked.
					callbacks.saveProfile(nameField.getText().toString(), birthYearPicker.getValue(), maleButton.isChecked());
				}
				else
				{
					getBetterActivity().showToast(R.string.profile_reg_gender_error, Toast.LENGTH_SHORT, BetterActivity.ToastType.TOAST_ERROR);
				}
				break;
			case R.id.profile_edit_cancel_btn:
				if (callbacks != null)
					callbacks.onEditCancelled();
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_profile_edit, container, false);

		// set callbacks
		rootView.findViewById(R.id.profile_edit_submit_btn).setOnClickListener(this);
		rootView.findViewById(R.id.profile_edit_cancel_btn).setOnClickListener(this);

		this.nameField = rootView.findViewById(R.id.profile_edit_name);

		// birthyear
		this.birthYearPicker = rootView.findViewById(R.id.profile_birthyear_picker);

		UiUtils.styleNumberPicker(getActivity(), birthYearPicker);

		this.maleButton = rootView.findViewById(R.id.profile_gender_male);
		this.femaleButton = rootView.findViewById(R.id.profile_gender_female);

		// Display user data
		UserInfo user = AccountUtils.getUserInfo(getActivity());
		nameField.setText(user.name);
		birthYearPicker.setValue(user.birthYear);
		// Gender is stored as a string code: "1" checks male, "2" checks female, and any other
		// value leaves both unchecked, so the user must pick one before submitting.
		maleButton.setChecked(user.gender.equals("1"));
		femaleButton.setChecked(user.gender.equals("2"));

		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
