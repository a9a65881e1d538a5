/*
 * Shows an existing inspection record read-only and, on save, passes its identifiers on to
 * Observation_List. onCreate loads district names, reads every row from the external database, and
 * for each row looks up labels and option lists in the internal database. It then fills and
 * selects the district, scope, year, contract id and contract name spinners, the date and the
 * description. The values left in the fields after that loop are what save_details stores in shared
 * preferences and sends in the Intent. The nested DatePickerFragment writes into the static
 * dateInput, so it relies on onCreate having set that field first.
 */
package np.com.softwel.dor_csm;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;

import np.com.softwel.dor_csm.databases.ExternalDatabase;
import np.com.softwel.dor_csm.databases.InternalDatabase;
import np.com.softwel.dor_csm.models.Contract_Model;
import np.com.softwel.dor_csm.models.DistrictAbbrModel;
import np.com.softwel.dor_csm.models.Initial_details_Model;

public class Initial_details_edit extends CommonActivity{
	/**
	 * Static so the static nested DatePickerFragment can write the picked date into it; the last
	 * created instance of this activity owns it.
	 */
	static EditText dateInput;
	Context context = this;
	/**
	 * Counts back presses: 0 means the next press only warns, 1 means the next press leaves.
	 */
	int backPress =0;
	/**
	 * Hold the values of the last row read in onCreate; save_details reads scopeValue, contractId
	 * and date from here.
	 */
	String scopeValue="0",contractScope="",contractId="",districtName="",description="",date="",abbr_name="";
	ExternalDatabase externalDb;InternalDatabase internalDb;Button saveButton;
	Spinner districtSpinner,yearSpinner,contractScopeSpinner,contractIdSpinner,contractNameSpinner;
	int recordId;String formId,dbName;
	ArrayList<String> districtNames=new ArrayList<String>();
	
	EditText descriptionField;
	CheckBox testDataCheckBox;
	//for shared pref
	SharedPreferences preferences;  
	SharedPreferences.Editor preferencesEditor; 
	
	/**
	 * Only the date is required; the save button does nothing while Validation.hasText rejects
	 * dateInput.
	 */
	private boolean checkValidation() 
	{
		boolean ret = true;
		if (!Validation.hasText(dateInput)) ret = false;
		
		return ret;
	}
	/**
	 * Copies the database file named dor_csm_ex.db byte for byte to export_path + dbName + "/" +
	 * dbName + ".db", creating that folder first; for dbName "site1" the copy is site1/site1.db
	 * under export_path. I/O errors are only printed.
	 */
	private void exportDB() {
		File direct = new File(export_path + dbName);
		if (!direct.exists()) {
			direct.mkdirs();
		}

		FileChannel source = null;
		FileChannel destination = null;
		
		String currentDBPath =getDatabasePath(ex_db_name).getPath(); 
		
		String backupDBPath = dbName+".db";

		File currentDB = new File(currentDBPath);
		File backupDB = new File(export_path+dbName+"/",backupDBPath);

		try {
			source = new FileInputStream(currentDB).getChannel();
			destination = new FileOutputStream(backupDB).getChannel();
			// Copies from position 0 of the destination for the source's full size, so the copy is
			// a whole-file snapshot.
			destination.transferFrom(source, 0, source.size());
			source.close();
			destination.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends every district name from the internal database to districtNames, then binds the
	 * district spinner. It must run before the record loop, because the loop selects the district
	 * by matching these names.
	 */
	private void loadDistrict() 
	{
		internalDb = new InternalDatabase(getApplicationContext());
		ArrayList<DistrictAbbrModel> list = internalDb.getAllDistrict();
		if(list.size()>0)
		{
			for (int i = 0; i < list.size(); i++) 
			{
			 
				String district_name = list.get(i).getDistrict_name();
				districtNames.add(district_name);
				
			}
		}
		
		ArrayAdapter dataAdapterDistrict = new ArrayAdapter(this, android.R.layout.simple_spinner_item, districtNames);

		dataAdapterDistrict.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		districtSpinner.setAdapter(dataAdapterDistrict);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		setContentView(R.layout.activity_main_edit);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		Intent i = getIntent();
		dbName = i.getStringExtra("dbname");
		testDataCheckBox=(CheckBox)findViewById(R.id.chk_testdata);
		
		dateInput=(EditText)findViewById(R.id.date);
		// Every selector is disabled, so the record's district, year, scope, contract and date are
		// shown but cannot be changed here; only the description field stays editable.
		dateInput.setEnabled(false);
		districtSpinner=(Spinner)findViewById(R.id.district);
		districtSpinner.setEnabled(false);
		yearSpinner=(Spinner)findViewById(R.id.d_year);
		yearSpinner.setEnabled(false);
		contractScopeSpinner=(Spinner)findViewById(R.id.contract_scope);
		contractScopeSpinner.setEnabled(false);
		descriptionField=(EditText)findViewById(R.id.et_description);
		contractIdSpinner=(Spinner)findViewById(R.id.contract_id);
		contractIdSpinner.setEnabled(false);
		contractNameSpinner=(Spinner)findViewById(R.id.contract_name);
		contractNameSpinner.setEnabled(false);
		loadDistrict();
		externalDb = new ExternalDatabase(getApplicationContext());
		internalDb = new InternalDatabase(getApplicationContext());
		// Every row overwrites the same fields and rebuilds all adapters, so the screen ends up
		// showing the last row. With no rows, nothing is filled and the fields keep their defaults
		// ("0" and empty strings).
		ArrayList<Initial_details_Model> list = externalDb.getInitialDetail();
		
		for (int k = 0; k < list.size(); k++) {
			
			recordId=list.get(k).getId();
			formId=list.get(k).getForm_id();
			String district_code = list.get(k).getDistrict();
			String contract_year = list.get(k).getDyear();
			scopeValue=list.get(k).getContract_scope();
			// Turns the stored scope id into its label through the contract table; sqlLiteral
			// quotes the value before it is put into the WHERE text.
			contractScope=internalDb.getValueFromWhere("contract", "scope_id="+sqlLiteral(scopeValue), "contract_scope");
			contractId=list.get(k).getContract_id();
			String contract_name=list.get(k).getContract_name();
			
			date=list.get(k).getDate();
			
			// The description is found by contract id, year and district code together, so all
			// three must match one contract row.
			description=internalDb.getValueFromWhere("contract", "contract_id="+sqlLiteral(contractId)+" AND "+"dyear="+sqlLiteral(contract_year)+" AND "+"dcode="+sqlLiteral(district_code), "description");
			
			descriptionField.setText(description);
			
			boolean checktestdata=list.get(k).getIstestdata();
			if(checktestdata)
			{
				testDataCheckBox.setChecked(true);
				testDataCheckBox.setEnabled(false);
				
			}
			else{
				testDataCheckBox.setChecked(false);
				testDataCheckBox.setEnabled(false);
			}
			// The record stores a district abbreviation, but the spinner lists full names, so the
			// name is looked up here for the selection at the end of the loop.
			districtName=internalDb.getValueFromWhere("abbr_district", "district_abbr="+sqlLiteral(district_code),"district_name");
			//*********Loading Contract Scope**************//////
			
			ArrayList<String> scopeList = new ArrayList<String>();
			scopeList.clear();
			
			
			// The scope spinner lists every scope, not just the record's.
			ArrayList<String> responseScope = internalDb.getContractScope();
			if(responseScope.size()>0)
			{
				scopeList.addAll(responseScope);
			}
			
			ArrayAdapter dataAdapterScope = new ArrayAdapter(this, android.R.layout.simple_spinner_item, scopeList);

			dataAdapterScope.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			contractScopeSpinner.setAdapter(dataAdapterScope);
			
			for (int k1=0;k1<contractScopeSpinner.getCount();k1++){
		        if (contractScopeSpinner.getItemAtPosition(k1).toString().equals(contractScope)){
		        	contractScopeSpinner.setSelection(k1);
		        }
		    }	
			
			//*****************loading year spinner**********//////
			ArrayList<String> yearList = new ArrayList<String>();
			yearList.clear();
			
			
			// Year options are limited to those existing for this record's scope and district.
			ArrayList<Contract_Model> responseYear = internalDb.getDyearFromScopeId(scopeValue,district_code);
			if(responseYear.size()>0)
			{
				for(int l=0;l<responseYear.size();l++)
				{
					
					String dyear=responseYear.get(l).getDyear();
					
					yearList.add(dyear);
				}
			}
			
			ArrayAdapter yearAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, yearList);
	
			yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			yearSpinner.setAdapter(yearAdapter);
			
			// As in each selection loop here, the last matching position wins; if nothing matches,
			// the spinner stays on its first item (or empty).
			for (int k2=0;k2<yearSpinner.getCount();k2++){
		        if (yearSpinner.getItemAtPosition(k2).toString().equals(contract_year)){
		        	yearSpinner.setSelection(k2);
		        }
		    }	
			
			
			//*******************Contract ID spinner************************/////
			
			ArrayList<String> contractIdList = new ArrayList<String>();
			contractIdList.clear();
			// Contract ids are filtered by year, district and scope, so only contracts of the same
			// combination are offered.
			ArrayList<Contract_Model> response2 = internalDb.getContractIdFromDyear(contract_year,district_code,scopeValue);
			if(response2.size()>0)
			{
				for(int l2=0;l2<response2.size();l2++)
				{
					
					String contractidvalue=response2.get(l2).getContract_id();
					
					contractIdList.add(contractidvalue);
				}
			}
			
			ArrayAdapter contractAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, contractIdList);

			contractAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			contractIdSpinner.setAdapter(contractAdapter);
			
			for (int k3=0;k3<contractIdSpinner.getCount();k3++){
		        if (contractIdSpinner.getItemAtPosition(k3).toString().equals(contractId)){
		        	contractIdSpinner.setSelection(k3);
		        }
		    }	
			
			//**************setting contractNameSpinner **************//
			ArrayList<String> contractNameList = new ArrayList<String>();
			contractNameList.clear(); 
			// Names are fetched with the same filter, and selection below matches the stored
			// contract_name text rather than the id's position.
			ArrayList<Contract_Model> response3 = internalDb.getContractNameFromDyear(contract_year,district_code,scopeValue);
			if(response3.size()>0)
			{
				for(int l3=0;l3<response3.size();l3++)
				{
					
					String contractNameValue=response3.get(l3).getContract_name();
					
					contractNameList.add(contractNameValue);
				}
			}
			
			ArrayAdapter contractNameAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, contractNameList);

			contractNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			contractNameSpinner.setAdapter(contractNameAdapter);
			
			for (int k4=0;k4<contractNameSpinner.getCount();k4++){
		        if (contractNameSpinner.getItemAtPosition(k4).toString().equals(contract_name)){
		        	contractNameSpinner.setSelection(k4);
		        }
		    }	
			
			
			dateInput.setText(date);

			// Matches the name resolved above against the list built by loadDistrict.
			for (int j = 0; j < districtSpinner.getCount(); j++) {
				if (districtSpinner.getItemAtPosition(j).toString().equals(districtName)) {
					districtSpinner.setSelection(j);
				}
			}

		}
		
		saveButton = (Button) findViewById(R.id.save);
		
		// A tap saves only when checkValidation passes; otherwise it is ignored without a message.
		saveButton.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v) 
	        {
	        	if (checkValidation())
				save_details();
	        }

	    });
		
	}

    /**
     * Writes contractId under "scope_id" and scopeValue under "scope" in the default shared
     * preferences, then opens Observation_List with the record's identifiers. apply() writes to
     * disk in the background, and the in-memory values are visible at once.
     */
    public void save_details(){
		preferences = PreferenceManager.getDefaultSharedPreferences(context); 
		preferencesEditor = preferences.edit();
		preferencesEditor.putString("scope_id",contractId);
		preferencesEditor.putString("scope",scopeValue);		
		preferencesEditor.apply();   //commit the edit to preferences

		Toast.makeText(this, "Data Saved Successfully!!!", Toast.LENGTH_LONG).show();
		Intent intent = new Intent(this, Observation_List.class);
		intent.putExtra("dbname", dbName);
		intent.putExtra("form_id",formId);
		// formId is sent under both "form_id" and "uuid", so the next screen gets the same value
		// under either key.
		intent.putExtra("uuid",formId);
		intent.putExtra("contract_id", contractId);
		intent.putExtra("date", date);
		startActivity(intent);
	}
	
	 /**
	  * The first press only warns. The second sends the whole task to the background without
	  * finishing the activity and resets the counter, so the cycle starts over on return.
	  */
	 @Override
	 public void onBackPressed() {            // to prompt user before exiting the application
		 if(backPress==0){
			 Toast.makeText(this, "Press Again to Exit", Toast.LENGTH_LONG).show();
			 backPress = 1;
			 }		 
		 else if(backPress==1){
			 moveTaskToBack(true);
			 backPress = 0;
		 }
	 }
	
	@SuppressLint({ "NewApi", "NewApi", "NewApi" })
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.home, menu);

		getActionBar();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Opens Home and finishes this screen, so Back from Home does not return here.
		case R.id.action_search:
			Intent i = new Intent(getApplicationContext(), Home.class);
			startActivity(i);
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Date picker dialog that opens on today's date and writes the chosen date, plus the current
	 * clock time, into dateInput. dayValue and monthValue are static scratch strings reused across
	 * calls.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		private static String dayValue;
		private static String monthValue;
		private static int hour, minute;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		/**
		 * DatePicker gives a zero-based month, so month1 = month + 1; the four branches zero-pad
		 * month and day to two digits, giving MM-DD-YYYY HH:MM. A month argument of 8 becomes 9
		 * and is written "09"; the hour and minute come from the time of the tap, padded by pad.
		 */
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// Date selected listener
			Calendar c = Calendar.getInstance();
			hour = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);
			int month1 = month + 1;
			if (month1 <= 9 && day > 9) {
				monthValue = "0" + month1;
				dateInput.setText(monthValue + "-" + day + "-" + year + " " + pad(hour) + ":" + pad(minute));
			} else if (day <= 9 && month1 > 9) {
				dayValue = "0" + day;
				dateInput.setText(month1 + "-" + dayValue + "-" + year + " " + pad(hour) + ":" + pad(minute));
			} else if (month1 <= 9 && day <= 9) {
				monthValue = "0" + month1;
				dayValue = "0" + day;
				dateInput.setText(monthValue + "-" + dayValue + "-" + year + " " + pad(hour) + ":" + pad(minute));
			} else
				dateInput.setText(month1 + "-" + day + "-" + year + " " + pad(hour) + ":" + pad(minute));
		}
	}
	
	/**
	 * Quotes a value for use inside a WHERE string: sqlEscapeString wraps it in single quotes and
	 * doubles inner quotes, so ab'c becomes 'ab''c'. String.valueOf turns null into the text null
	 * before quoting.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Left-pads 0–9 to two digits: pad(7) gives "07", pad(12) gives "12"; negative values would
	 * get a "0" before the minus sign.
	 */
	private static String pad(int c) {
	    if (c >= 10)
	       return String.valueOf(c);
	    else
	        return "0" + String.valueOf(c);
	}

}
