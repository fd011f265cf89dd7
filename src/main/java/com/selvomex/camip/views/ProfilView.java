/*
 * Shows the profile of the user held by CamIpManager in a form and sends edits to the server
 * through Connection. onCreateView binds the widgets, gives them the MainApp.tf typeface, and
 * registers the fragment with CamIpManager as date picker and menu helper. onViewCreated then
 * fills the form through initView, which also loads the countries. Tapping birth opens
 * DatePickerFragment, whose pick comes back through onDateSelected, and the edit button runs
 * updateProfile. After either outcome of the save, the user is sent to CamListView, and OnRefresh
 * reloads the form from the stored user.
 */
package com.selvomex.camip.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selvomex.camip.MainApp;
import com.selvomex.camip.R;
import com.selvomex.camip.adapters.CountrySpinnerAdapter;
import com.selvomex.camip.helpers.DateTimePickerHelper;
import com.selvomex.camip.helpers.MenuHelper;
import com.selvomex.camip.models.Country;
import com.selvomex.camip.models.User;
import com.selvomex.camip.parser.Connection;
import com.selvomex.camip.ressources.CamIpManager;
import com.selvomex.camip.views.dialogs.DatePickerFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class is for to display user profile
 *
 */
public class ProfilView extends Fragment implements DateTimePickerHelper, MenuHelper {

    private Button edit;
    private EditText name;
    private EditText sh_name;
    private EditText birth;
    private EditText address;
    private EditText mail;
    private EditText town;
    private EditText postcode;
    private Spinner country;
    private ToggleButton radio_male;
    private ToggleButton radio_female;
    private ArrayList<Country> list_country;
    private TextView title;

    public static ProfilView newInstance(int index) {
        ProfilView fragment = new ProfilView();

        // Add Fragment Arguments
        Bundle args = new Bundle();
        // The position is kept in the arguments bundle under "index", so it survives the fragment
        // being recreated.
        args.putInt("index", index);
        fragment.setArguments(args);

        return fragment;
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootLayout = inflater.inflate(R.layout.profile_view_layout, rootView, false);

        CamIpManager.getInstance().setDateTimePicker(this);
        CamIpManager.getInstance().setMenuHelper(this);

        edit = (Button) rootLayout.findViewById(R.id.edit);
        edit.setTypeface(MainApp.tf);

        name = (EditText) rootLayout.findViewById(R.id.name);
        name.setTypeface(MainApp.tf);

        sh_name = (EditText) rootLayout.findViewById(R.id.sh_name);
        sh_name.setTypeface(MainApp.tf);

        birth = (EditText) rootLayout.findViewById(R.id.birth);
        birth.setTypeface(MainApp.tf);
        // TYPE_NULL keeps the soft keyboard away, so the date text comes from the picker or from
        // initView.
        birth.setInputType(InputType.TYPE_NULL);

        address = (EditText) rootLayout.findViewById(R.id.address);
        address.setTypeface(MainApp.tf);

        mail = (EditText) rootLayout.findViewById(R.id.mail);
        mail.setTypeface(MainApp.tf);

        country = (Spinner) rootLayout.findViewById(R.id.country);

        town = (EditText) rootLayout.findViewById(R.id.town);
        town.setTypeface(MainApp.tf);

        postcode = (EditText) rootLayout.findViewById(R.id.postcode);
        postcode.setTypeface(MainApp.tf);

        radio_male = (ToggleButton) rootLayout.findViewById(R.id.male);
        radio_male.setTypeface(MainApp.tf);

        radio_female = (ToggleButton) rootLayout.findViewById(R.id.female);
        radio_female.setTypeface(MainApp.tf);

        title = (TextView) rootLayout.findViewById(R.id.title_edit);
        title.setTypeface(MainApp.tf);

        // The two toggles act as one choice. Clicking male on clears female, clicking it off
        // checks female, and the female listener mirrors this, so exactly one is checked after any
        // click.
        radio_male.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(radio_male.isChecked())
                    radio_female.setChecked(false);
                else
                    radio_female.setChecked(true);
            }
        });
        radio_female.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(radio_female.isChecked())
                    radio_male.setChecked(false);
                else
                    radio_male.setChecked(true);
            }
        });

        return rootLayout;
    }

    /** {@inheritDoc} */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //initialise view with user data
        initView();


        edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each click starts a new task, because an AsyncTask instance can be executed only
                // once.
                new updateProfile().execute("");
            }
        });
        birth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerFragment().show(getFragmentManager(), "DatePicker");
            }
        });
    }


    private void initView(){

            // The country list loads in the background; its onPostExecute fills the spinner
            // after initView returns.
            new getCountryList().execute("");

            // The literal text "null" counts as no value, so such fields stay empty.
            if(!CamIpManager.getInstance().getUser().getFirsName().equals("null"))
                name.setText(CamIpManager.getInstance().getUser().getFirsName());
            if(!CamIpManager.getInstance().getUser().getLastName().equals("null"))
                sh_name.setText(CamIpManager.getInstance().getUser().getLastName());
            try {
                // Keeps the part before 'T', so "1990-04-12T00:00:00" gives "1990-04-12". With no
                // 'T', indexOf is -1 and subSequence throws; the catch then shows the raw value,
                // or the hint when the value is "null".
                birth.setText(CamIpManager.getInstance().getUser().getBirthday().subSequence(0,CamIpManager.getInstance().getUser().getBirthday().indexOf("T")));
            } catch (Exception e) {
                e.printStackTrace();
                if(!"null".equals(CamIpManager.getInstance().getUser().getBirthday()))
                    birth.setText(CamIpManager.getInstance().getUser().getBirthday());
                else
                    birth.setHint("yyyy-mm-jj");
            }
            if(!CamIpManager.getInstance().getUser().getAdress().equals("null"))
                address.setText(CamIpManager.getInstance().getUser().getAdress());
            if(!CamIpManager.getInstance().getUser().getEmail().equals("null"))
                mail.setText(CamIpManager.getInstance().getUser().getEmail());
            // Email is shown but locked, and updateProfile does not send it.
            mail.setEnabled(false);
            if(!CamIpManager.getInstance().getUser().getTown().equals("null"))
                town.setText(CamIpManager.getInstance().getUser().getTown());
            if(!CamIpManager.getInstance().getUser().getZipCode().equals("null"))
                postcode.setText(CamIpManager.getInstance().getUser().getZipCode());
            // Any gender text containing "0" selects female, and anything else selects male. Only
            // one toggle is set here; the other keeps its current state.
            if(CamIpManager.getInstance().getUser().getGender().contains("0"))
                radio_female.setChecked(true);
            else
                radio_male.setChecked(true);
        }

    /** {@inheritDoc} */
    @Override
    public void onTimeSelected(String hour, String minute) {
    }

    /** {@inheritDoc} */
    @Override
    public void onDateSelected(int year, int monthOfYear, int dayOfMonth) {
        // No zero padding is added: year 2020, month 3 and day 5 give 2020-3-5. The "yyyy-MM-dd"
        // parse in updateProfile still accepts single digits.
        birth.setText(year+"-"+monthOfYear+"-"+dayOfMonth);
    }

    /**
     * Loads the country list while a non-cancelable progress dialog covers the screen, then fills
     * the spinner.
     */
    class getCountryList extends AsyncTask<String, Void, Void>
	{

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity(), R.style.PauseDialog);
            pDialog.setTitle(getString(R.string.wait));
            pDialog.setMessage(getString(R.string.refresh));
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(String...uri) {
            try {
                // On failure, list_country keeps its previous value, which is null on the first
                // load, and the spinner is left without an adapter.
                list_country = Connection.getCountry();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pDialog.dismiss();
            if(list_country!=null){
                User user = CamIpManager.getInstance().getUser();
                country.setAdapter(new CountrySpinnerAdapter(getActivity(), list_country));
                // Selects the country whose id equals the user's countryId. There is no break, so
                // the last match wins; with no match, the spinner stays at its first entry.
                for (int i = 0; i < list_country.size(); i++) {
                    if(list_country.get(i).getId() == user.getCountryId())
                        country.setSelection(i);
                }
            }
        }
    }

    /**
     * Sends the form to the server behind a blocking progress dialog and reports the result in an
     * alert.
     */
    class updateProfile extends AsyncTask<String, Void, Void> {
        private ProgressDialog pDialog;

        /**
         * Stays -1 unless Connection.updateProfile returns, so any exception in doInBackground
         * ends in the failure message.
         */
        private int responseCode = -1;
        private  boolean gender;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity(), R.style.PauseDialog);
            pDialog.setTitle(getString(R.string.wait));
            pDialog.setMessage(getString(R.string.refresh));
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(String... uri) {
            try {
                // This parse only checks that the birth text is a date. Text that does not parse
                // skips the update, leaving responseCode at -1. The formatted date is only printed; the raw
                // birth text is what gets sent.
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(birth.getText().toString());
                String formattedDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(date);
                System.out.println("Date test : "+formattedDate);
                // Gender is sent as the text "true" for male and "false" for female. The country
                // id is looked up by spinner position in list_country, so the list must have
                // loaded; otherwise this throws and the update is skipped.
                responseCode = Connection.updateProfile(name.getText().toString(),sh_name.getText().toString(),birth.getText().toString(),""+radio_male.isChecked(),
                        address.getText().toString(),""+list_country.get(country.getSelectedItemPosition()).getId(),town.getText().toString(),postcode.getText().toString());
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pDialog.dismiss();
            // Only a response code of 200 counts as success. Both branches navigate to CamListView
            // at index 0 once OK is pressed.
            if(responseCode==200){
                AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.confirm);
                builder.setMessage(R.string.confirm_up);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        CamIpManager.getInstance().getNavigationHelper().onActivityFinished(CamListView.newInstance(0));
                    }
                });
                builder.show();
            } else {
                AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.confirm);
                builder.setMessage(R.string.failed);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        CamIpManager.getInstance().getNavigationHelper().onActivityFinished(CamListView.newInstance(0));
                    }
                });
                builder.show();
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void ToCreatePublish() {
    }

    /** {@inheritDoc} */
    @Override
    public void OnRefresh() {
        // Re-reads the stored user into the form and starts another country load, with its own
        // progress dialog.
        initView();
    }
    
    /**
     * Fragment has no onKeyDown to override, so this runs only when the host activity forwards key
     * events. Back pops the last fragment transaction.
     */
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch(keycode) {
            case KeyEvent.KEYCODE_BACK:
                getFragmentManager().popBackStack();
                return true;
        }
        return false;

    }
}
