/*
 * Collects the header of a field visit and starts the matching recording screen. The district,
 * scope, year, contract id and contract name are picked in cascading spinners filled from the
 * internal database, and the date is filled only from a GPS fix. Shared fields such as scopeId,
 * districtAbbr and selectedDyear carry each choice to the next lookup. On save, the fields are
 * checked in a fixed order and the record is written to the external database. The database file
 * is then copied to an export folder named from the device id, the GPS time and the contract id,
 * and the "direction" extra from the launching intent chooses the next activity.
 */
package np.com.softwel.dor_csm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import np.com.softwel.dor_csm.databases.ExternalDatabase;
import np.com.softwel.dor_csm.databases.InternalDatabase;
import np.com.softwel.dor_csm.models.Contract_Model;
import np.com.softwel.dor_csm.models.DistrictAbbrModel;
import np.com.softwel.dor_csm.models.Initial_details_Model;

public class Initial_details extends CommonActivity {
    
    /**
     * Passed to the GPS update request: a new fix is delivered after at least one second and one
     * metre of movement.
     */
    private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1; // in meters
    private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000; // in milliseconds

    /**
     * Static, so one field reference is shared across instances; it is filled only by the location
     * listener and then disabled, so the user cannot type a date.
     */
    static EditText dateField;
    ProgressDialog progressDialog;

    /**
     * districtAbbr and contractScope are resolved from the spinner selections and feed the year
     * and contract queries; groups decides whether the scope spinner stays editable.
     */
    String contractScope, districtName, selectedDyear, password, districtAbbr, username, groups;
    CheckBox testDataCheckBox;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    Spinner contractScopeSpinner, districtSpinner, dyearSpinner, contractIdSpinner, contractNameSpinner;
    EditText descriptionEditText;
    Button saveButton;
    Date locationDate;
    ExternalDatabase externalDatabase;
    InternalDatabase internalDatabase;
    Initial_details_Model detailsModel;
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;

    /**
     * dbName starts as "" or "_E" from direction and is rebuilt with that suffix in save_details to
     * become both the export folder and the file name; imei defaults to "0" when the preference is
     * absent.
     */
    String dbName, direction = "", imei;
    ArrayList<String> contractScopes = new ArrayList<>(), districts = new ArrayList<>(), dyears = new ArrayList<>();
    ArrayList<String> contractIds = new ArrayList<>(), contractNames = new ArrayList<>(), extraItems = new ArrayList<>();
    protected LocationManager locationManager;
    LocationListener locationListener;
    double latitude = 0.0, longitude = 0.0;
    /**
     * scopeId starts at "0" until a scope is picked; the contract and description strings hold the
     * last values pushed into the linked spinners and text box, so the listeners can skip repeated
     * updates.
     */
    String scopeId = "0", selectedContractId = "", selectedContractName = "", pendingText = "", pendingDescription = "";
    String contractDetail = "", resolvedContractName = "", description = "", lastDescription = "";
    Boolean isTestData = false;
    /**
     * Counts back presses: 0 means the next press only warns, 1 means the next press sends the
     * task to the background.
     */
    int backPressCount = 0;
    final Context context = this;
    /**
     * Set to 1 in onCreate and appended to the form uuid, so each form id built here ends in "_1".
     */
    int formCounter = 0;
    /**
     * Raw fix time in milliseconds from the last accepted location; stays 0 until a real fix
     * arrives, and becomes part of dbName and the uuid.
     */
    long gpsTime = 0;
    /**
     * Guards against double taps on Save; set when saving starts and cleared only on a failed save
     * or when the activity resumes.
     */
    boolean isSaving = false;

    @Override
    public void onBackPressed() {
        // The first press only shows a toast; the second moves the task to the back without
        // finishing this activity, and resets the counter so the cycle repeats.
        if (backPressCount == 0) {
            Toast.makeText(this, "Press Again to Exit", Toast.LENGTH_LONG).show();
            backPressCount = 1;
        } else if (backPressCount == 1) {
            moveTaskToBack(true);
            backPressCount = 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        formCounter = 1;

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferencesEditor = preferences.edit();
        username = preferences.getString("username", "");
        password = preferences.getString("password", "");
        groups = preferences.getString("groups", "");
        // The preference key is read as "imie", with "0" as the fallback when nothing was stored.
        imei = preferences.getString("imie", "0");

        // The launching intent must supply "direction", since equals is called on it directly;
        // "cons" keeps dbName empty, and any other value adds the "_E" suffix.
        direction = getIntent().getStringExtra("direction");
        if(direction.equals("cons"))
            dbName = "";
        else
            dbName = "_E";

        externalDatabase = new ExternalDatabase(getApplicationContext());
        internalDatabase = new InternalDatabase(getApplicationContext());

        // Delete all old entries before doing anything
        externalDatabase.emptyConsObrDe();
        externalDatabase.emptyFile();
        externalDatabase.emptyInitialDetail();
        externalDatabase.emptyEvent();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        progressDialog = new ProgressDialog(this);
        testDataCheckBox = (CheckBox) findViewById(R.id.chk_testdata);
        dateField = (EditText) findViewById(R.id.date);

        contractScopeSpinner = (Spinner) findViewById(R.id.contract_scope);
        districtSpinner = (Spinner) findViewById(R.id.district);
        dyearSpinner = (Spinner) findViewById(R.id.d_year);
        contractIdSpinner = (Spinner) findViewById(R.id.contract_id);
        contractNameSpinner = (Spinner) findViewById(R.id.contract_name);
        descriptionEditText = (EditText) findViewById(R.id.et_description);

        // Location updates start before the spinners are filled, so a fix can arrive and fill the
        // date while the user is still choosing.
        locationmanager();
        // Districts and scopes are loaded first; selecting either one triggers its listener, which
        // reloads the year list using the other's current value.
        loadDistrict();
        loadCotractScope();

        contractScopeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The scope text is turned into scope_id through the contract table, and the year
                // list is rebuilt for that scope and the current district abbreviation.
                contractScope = contractScopeSpinner.getSelectedItem().toString().trim();
                scopeId = internalDatabase.getValueFromWhere("contract", "contract_scope='" + contractScope + "'", "scope_id");
                loadDYearFromDcodeNScopeId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // The district name is turned into its abbreviation through abbr_district, because
                // the year and contract queries filter on the abbreviation.
                districtName = districtSpinner.getSelectedItem().toString();
                districtAbbr = internalDatabase.getValueFromWhere("abbr_district", "district_name='" + districtName + "'", "district_abbr");
                loadDYearFromDcodeNScopeId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        dyearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {

                // The list always holds at least the "Select" placeholder, so any selection, the
                // placeholder included, reloads both the contract id and contract name spinners.
                if (dyears.size() > 0) {
                    selectedDyear = dyearSpinner.getSelectedItem().toString();
                    externalDatabase = new ExternalDatabase(getApplicationContext());
                    if (selectedDyear != null) {
                        // The old adapters are dropped first so that no stale contract stays
                        // visible between two reloads.
                        contractIdSpinner.setAdapter(null);
                        loadContractIdFromDyear(selectedDyear, districtAbbr, scopeId);
                        contractNameSpinner.setAdapter(null);
                        loadContractNameFromDyear(selectedDyear, districtAbbr);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        contractIdSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {

                // Picking a contract id fills its description and moves the name spinner to the
                // matching name; the equality checks stop the two spinner listeners from setting
                // each other again and again.
                selectedContractId = contractIdSpinner.getSelectedItem().toString();
                description = internalDatabase.getValueFromWhere("contract", "contract_id='" + selectedContractId + "'", "description");

                // setText runs only when the looked-up description differs from the last one
                // pushed, so reselecting the same contract leaves the user's edits in the box
                // alone.
                if (!description.equals(lastDescription)) {
                    lastDescription =  description;
                    descriptionEditText.setText(lastDescription);
                }

                internalDatabase = new InternalDatabase(getApplicationContext());
                // If the id is "Select" or has no match, the result is whatever getContractName
                // returns; the spinner is moved only when that result changes.
                String resolvedContractName = internalDatabase.getContractName(selectedContractId, selectedDyear, scopeId, districtAbbr);
                if (!resolvedContractName.equals(Initial_details.this.resolvedContractName)) {
                    Initial_details.this.resolvedContractName = resolvedContractName;
                    setSpinnerValue(Initial_details.this.resolvedContractName, contractNameSpinner);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        contractNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                selectedContractName = contractNameSpinner.getSelectedItem().toString();
                internalDatabase = new InternalDatabase(getApplicationContext());

                // Mirror of the id listener: the name is resolved back to a contract id, and the
                // id spinner is moved only when that id differs from the last one set.
                String contractDetail = internalDatabase.getContracDetail(selectedContractName, selectedDyear, scopeId, districtAbbr);
                if (!contractDetail.equals(Initial_details.this.contractDetail)) {
                    Initial_details.this.contractDetail = contractDetail;
                    setSpinnerValue(Initial_details.this.contractDetail, contractIdSpinner);
                }

                // Set Description
                description = internalDatabase.getValueFromWhere("contract", "contract_id='" + contractDetail + "'", "description");
                // The description is looked up by the id resolved from the name, so choosing by
                // name or by id fills the same text.
                if (!description.equals(lastDescription)) {
                    lastDescription =  description;
                    descriptionEditText.setText(lastDescription);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A second tap while a save is running, or after a save succeeded, is ignored
                // until onResume clears the flag.
                if (isSaving) return;
                if (checkValidation())
                    save_details();

            }
        });
        dateField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rechecks the date field each time its text changes; the returned result is not
                // used here.
                Validation.hasText(dateField);
            }
        });

    }

    @SuppressLint({"NewApi", "NewApi", "NewApi"})
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search action opens Home and finishes this screen, so Back from there does not come
        // back to this form.
        switch (item.getItemId()) {
            case R.id.action_search:
                startActivity(new Intent(getApplicationContext(), Home.class));
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        // Returning from the next screen clears the save guard, so the same form can be saved
        // again.
        super.onResume();
        // Reset isSaving to false
        isSaving = false;
    }

    /**
     * Rebuilds the contract name list behind a "Select" placeholder, using the scope passed in
     * rather than the scopeId field.
     */
    private void loadContractNameFromDyear(String dyear, String districtAbbr, String scope) {
        contractNames.clear();
        internalDatabase = new InternalDatabase(getApplicationContext());

        contractNames.add("Select");
        ArrayList<Contract_Model> contNameList = internalDatabase.getContractNameFromDyear(dyear, districtAbbr, scope);
        if (contNameList.size() > 0) {
            for (int i = 0; i < contNameList.size(); i++) {
                String contrname = contNameList.get(i).getContract_name();
                contractNames.add(contrname);
            }
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, contractNames);

        dataAdapter
                .setDropDownViewResource(R.layout.spinner_bg);
        contractNameSpinner.setAdapter(dataAdapter);
    }

    /**
     * Same rebuild as the three-argument form, except the scope comes from the current scopeId
     * field; this is the form the year listener calls.
     */
    private void loadContractNameFromDyear(String dyear, String districtAbbr) {
        contractNames.clear();
        internalDatabase = new InternalDatabase(getApplicationContext());

        contractNames.add("Select");
        ArrayList<Contract_Model> contNameList = internalDatabase.getContractNameFromDyear(dyear, districtAbbr, scopeId);
        if (contNameList.size() > 0) {
            for (int i = 0; i < contNameList.size(); i++) {
                String contrname = contNameList.get(i).getContract_name();
                contractNames.add(contrname);
            }
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, contractNames);

        dataAdapter
                .setDropDownViewResource(R.layout.spinner_bg);
        contractNameSpinner.setAdapter(dataAdapter);
    }


    /**
     * Fills the year spinner with every year from the internal database, with no placeholder and
     * no district or scope filter.
     */
    private void loadDyear() {
        dyears.clear();
        internalDatabase = new InternalDatabase(getApplicationContext());
        ArrayList<Contract_Model> dyearList = internalDatabase.getDyear();
        if (dyearList.size() > 0) {
            for (int i = 0; i < dyearList.size(); i++) {
                String dyear = dyearList.get(i).getDyear();
                dyears.add(dyear);
            }
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, dyears);

        dataAdapter
                .setDropDownViewResource(R.layout.spinner_bg);
        dyearSpinner.setAdapter(dataAdapter);
    }

    /**
     * Contract ids for the chosen year, district abbreviation and scope, behind a "Select" entry
     * that checkValidation rejects.
     */
    private void loadContractIdFromDyear(String dyear, String districtAbbr, String scope) {
        contractIds.clear();
        internalDatabase = new InternalDatabase(getApplicationContext());

        contractIds.add("Select");
        ArrayList<Contract_Model> contIdList = internalDatabase.getContractIdFromDyear(dyear, districtAbbr, scope);
        if (contIdList.size() > 0) {
            for (int i = 0; i < contIdList.size(); i++) {
                String contrid = contIdList.get(i).getContract_id();
                    contractIds.add(contrid);

            }
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, contractIds);

        dataAdapter
                .setDropDownViewResource(R.layout.spinner_bg);
        contractIdSpinner.setAdapter(dataAdapter);
    }

    //Load District
    private void loadDistrict() {
        // Only districts that have contracts are listed; if there are none, every district is
        // offered, so the list is never just the placeholder when any district exists.
        districts.clear();

        internalDatabase = new InternalDatabase(getApplicationContext());

        districts.add("Select");
        ArrayList<DistrictAbbrModel> districtList = internalDatabase
                .getAllDistrictWithContracts();
        if (districtList.size() > 0) {
            for (int i = 0; i < districtList.size(); i++) {
                String district_name = districtList.get(i).getDistrict_name();
                districts.add(district_name);
            }
        } else {
            districtList = internalDatabase.getAllDistrict();
            if (districtList.size() > 0) {
                for (int i = 0; i < districtList.size(); i++) {
                    String district_name = districtList.get(i)
                            .getDistrict_name();
                    districts.add(district_name);

                }
            }
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, districts);

        dataAdapter
                .setDropDownViewResource(R.layout.spinner_bg);
        districtSpinner.setAdapter(dataAdapter);

    }

    /**
     * Converts today's Gregorian date to BS with DateConversion and selects the matching year in
     * the year spinner. The year is read from characters 0 to 3 of the result and the month from 5
     * to 6.
     */
    public void convertDateToBsAndCompare() {

        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int year = Integer.parseInt(currentDate.substring(0, 4));
        int month = Integer.parseInt(currentDate.substring(5, 7));
        int date = Integer.parseInt(currentDate.substring(8, 10));

        DateConversion mDateConversion = new DateConversion();
        String bsDate = mDateConversion.toBS(year, month, date);
        String bsYear = bsDate.substring(0, 4);
        String bsMonth = bsDate.substring(5, 7);

        String comparison1;

        /**loop through all dyears and compare depending on bs month*/
        for (int i = 0; i < dyearSpinner.getCount(); i++) {

            // For BS months 1 to 4, an item matches when its text from index 5 equals the year
            // without its first digit, e.g. year "2080" matches an item whose text from index 5 is
            // "080"; for later months, the item's first four characters must equal the year. The
            // loop does not stop at a match, so the last matching item is selected.
            if (Integer.parseInt(bsMonth) <= 4) {
                comparison1 = dyearSpinner.getItemAtPosition(i).toString();
                if (comparison1.substring(5).equals(bsYear.substring(1))) {
                    dyearSpinner.setSelection(i);
                }
            } else if (Integer.parseInt(bsMonth) > 4) {
                comparison1 = dyearSpinner.getItemAtPosition(i).toString();

                if (comparison1.substring(0, 4).equals(bsYear)) {
                    dyearSpinner.setSelection(i);
                }
            }
        }
    }

    /**
     * Checks the fields in screen order and stops at the first failure with its own message; an
     * empty date means no GPS fix has arrived yet, since only the location listener writes that
     * field.
     */
    private boolean checkValidation() {
        boolean ret = true;

        if (!Validation.checkValidSelectedItem(districtSpinner, "Select")) {
            ret = false;
            Toast.makeText(context,"Please select District",Toast.LENGTH_SHORT).show();
            return false;
        } else if (!Validation.checkValidSelectedItem(contractScopeSpinner, "Select")) {
            ret = false;
            Toast.makeText(context,"Please select Contract scope",Toast.LENGTH_SHORT).show();
            return false;
        } else if (!Validation.checkValidSelectedItem(dyearSpinner, "Select")) {
            ret = false;
            Toast.makeText(context,"Please select year",Toast.LENGTH_SHORT).show();
            return false;
        } else if (!Validation.checkValidSelectedItem(contractIdSpinner, "Select")) {
            ret = false;
            Toast.makeText(context,"Please select Contract Id",Toast.LENGTH_SHORT).show();
            return false;
        } else if (!Validation.checkValidSelectedItem(contractNameSpinner, "Select")) {
            ret = false;
            Toast.makeText(context,"Please select Contract name",Toast.LENGTH_SHORT).show();
            return false;
        } else if (!Validation.hasText(dateField)) {
            ret = false;
            AlertMessage(context, "Alert!",
                    "Please wait date is being fetched from your current location.");
            return false;
        }

        return ret;
    }

    /**
     * Reads the device id directly when READ_PHONE_STATE is already granted; otherwise only the
     * permission request is made, and imei keeps its current value.
     */
    public void loadIMEI() {

        // Check if the READ_PHONE_STATE permission is already available.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // READ_PHONE_STATE permission has not been granted.
            requestReadPhoneStatePermission();
        } else {
            doPermissionGrantedStuffs();
        }
    }

    private void requestReadPhoneStatePermission() {
        // Both branches make the same request; no rationale is shown before asking.
        if (ActivityCompat.shouldShowRequestPermissionRationale(Initial_details.this, Manifest.permission.READ_PHONE_STATE)) {
            ActivityCompat.requestPermissions(Initial_details.this,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        } else {

            // READ_PHONE_STATE permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(Initial_details.this,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }
    }

    public void doPermissionGrantedStuffs() {
        TelephonyManager tm =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // The permission is checked again before getDeviceId, which needs it; without it, imei is
        // left unchanged.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            return;
        //Get IMEI Number of Phone
        imei = tm.getDeviceId();
        // A null device id falls back to the build serial, so imei is not set to null here.
        if (imei == null)
            imei = Build.SERIAL;
    }

    /**
     * Prefers scopes that have contracts, falling back to all scopes, behind a "Select" entry.
     */
    public void loadCotractScope() {
        contractScopes.clear();
        internalDatabase = new InternalDatabase(getApplicationContext());
        contractScopes.add("Select");
        ArrayList<String> contrScope = internalDatabase.getContractScopeWithContract();

        if (contrScope.size() > 0) {
            contractScopes.addAll(contrScope);
        } else {
            contrScope = internalDatabase.getContractScope();
            if (contrScope.size() > 0) {
                contractScopes.addAll(contrScope);
            }
        }
        // Make sure contractIds Spinner is blank
        if(contractScopes.size() == 0) {
            contractIds.clear();
            contractIdSpinner.setAdapter(null);
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, contractScopes);

        dataAdapter
                .setDropDownViewResource(R.layout.spinner_bg);

        contractScopeSpinner.setAdapter(dataAdapter);

        // Only group "1" may pick a scope. For every other group the first real scope, if any, is
        // preselected and the spinner is locked, which leaves the rest of the cascade to district
        // and year.
        if(groups.equals("1"))
            contractScopeSpinner.setEnabled(true);
        else {
            if(contractScopes.size() > 1) {
                contractScopeSpinner.setSelection(1);
            }
            contractScopeSpinner.setEnabled(false);
        }
    }



    /**
     * Rebuilds the year list for the current scopeId and districtAbbr; it is called by both the
     * scope and district listeners, so whichever changes last decides the result. Setting the new
     * adapter fires the year listener, which reloads the contract spinners.
     */
    public void loadDYearFromDcodeNScopeId() {
        dyears.clear();
        internalDatabase = new InternalDatabase(getApplicationContext());

        dyears.add("Select");
        ArrayList<Contract_Model> dyearList = internalDatabase.getDyearFromScopeId(scopeId, districtAbbr);
        if (dyearList.size() > 0) {
            for (int i = 0; i < dyearList.size(); i++) {
                String dyear = dyearList.get(i).getDyear();
                dyears.add(dyear);
            }
        }
        // Make sure contractIds Spinner is blank
        if(dyears.size() == 0) {
            contractIds.clear();
            contractIdSpinner.setAdapter(null);
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, dyears);

        dataAdapter
                .setDropDownViewResource(R.layout.spinner_bg);
        dyearSpinner.setAdapter(dataAdapter);
    }

    public void locationmanager() {

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // If neither fine nor coarse location is granted, no updates are requested, the date never
        // fills, and checkValidation then blocks saving.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        // Updates come only from the GPS provider, so network locations never fill the date.
        // onDestroy removes the listener.
        locationListener = new MyLocationListener();
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
    }

    @Override
    protected void onDestroy() {
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    /**
     * Turns each accepted GPS fix into the visit date and the time value used in the form id, and
     * rejects fixes that checkMockLocation flags.
     */
    private class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location loc) {
            // A flagged fix leaves the date and gpsTime unchanged; if the window is gone, the
            // snackbar's BadTokenException is caught and only logged.
            if (checkMockLocation(context, loc)) {
                try {
                    Snackbar snack = Snackbar.make(dateField, "Fake location is not allowed.", Snackbar.LENGTH_SHORT);
                    snack.show();
                } catch (WindowManager.BadTokenException e) {
                    Log.e("Mock Detected Exception", "कृपया Mock location प्रयोग नगर्नुहोला !");
                }
            } else {
                // The date uses a tab between date and time, in a fixed GMT+5:45 offset rather
                // than the device's zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd\tHH:mm");

                sdf.setTimeZone(TimeZone.getTimeZone("GMT+5:45"));

                //** take current date with gps
                locationDate = new Date(loc.getTime());
                // Each new fix overwrites gpsTime, so the value saved is the time of the last fix
                // before Save was tapped.
                gpsTime = loc.getTime(); // for UUID

                dateField.setEnabled(false);
                dateField.setText(sdf.format(locationDate));
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            Toast.makeText(context, "Please enable your location--\n> Go to Settings\n> Location Services" +
                    "\n> Enable (Access to my location) and (Use GPS satellites).", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }

    /**
     * Fills the contract id spinner from every contract detail row, with no filter and no
     * placeholder.
     */
    private void loadContractId() {

        contractIds.clear();
        internalDatabase = new InternalDatabase(getApplicationContext());
        ArrayList<Contract_Model> contIdList = internalDatabase
                .getContracDetail();
        if (contIdList.size() > 0) {
            for (int i = 0; i < contIdList.size(); i++) {

                String contrid = contIdList.get(i).getContract_id();
                contractIds.add(contrid);
            }
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, contractIds);

        dataAdapter
                .setDropDownViewResource(R.layout.spinner_bg);

        contractIdSpinner.setAdapter(dataAdapter);

    }

    /**
     * Copies the database file "dor_csm_ex.db" byte for byte into export_path/dbName/dbName.db,
     * creating the folder first, and tells whether the copy was written.
     */
    private boolean exportDB() {

        File fu = new File(CommonActivity.export_path + dbName);
        fu.mkdirs();

        File dbFile = context.getDatabasePath(ex_db_name);

        String db_name = dbName + ".db";
        File exportDir = new File(CommonActivity.export_path + dbName + "/");
        File file = new File(exportDir, db_name);
        try (FileChannel src = new FileInputStream(dbFile).getChannel();
             FileChannel dst = new FileOutputStream(file).getChannel()) {
            dst.transferFrom(src, 0, src.size());
        } catch (java.io.IOException e) {
            // An IOException is printed and returned as false, so save_details reports the save
            // as failed and stays on this screen.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // Builds dbName from the device id, the GPS time and the direction's suffix, so a second Save
    // does not prefix it again
    public void buildDbName() {
        // Example: with imei "0", gpsTime 12345 and a direction other than "cons", the result is
        // "0_12345_E"; with "cons" it is "0_12345".
        dbName = gpsTime + (direction.equals("cons") ? "" : "_E");
        dbName = imei + "_" + dbName;
    }

    public String parseDate(Date date) {
        // Always uses US digits and the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
    }

    public void save_details() {
        // The guard is set before anything else, so further taps are ignored even while the
        // database write is running.
        isSaving = true;
        buildDbName();

        // The default status passed to the next screen is always "new".
        String visit_date, dyear, cont_id, safeContractId, contract_name, status = "new", uuid;

        if (testDataCheckBox.isChecked()) {
            isTestData = true;
        } else {
            isTestData = false;
        }

        dyear = dyearSpinner.getSelectedItem().toString();

        cont_id = contractIdSpinner.getSelectedItem().toString().trim();

        visit_date = dateField.getText().toString();
        contract_name = contractNameSpinner.getSelectedItem().toString();
        // various character change
        safeContractId = cont_id.replaceAll("/","-");
        safeContractId = safeContractId.replaceAll("_","-");

        // The uuid keeps the raw contract id and is built before the contract prefix is added to
        // dbName, e.g. "A/B_1_0_12345_1".
        uuid = cont_id + "_" + dbName + "_" + formCounter;

        externalDatabase = new ExternalDatabase(getApplicationContext());
        detailsModel = new Initial_details_Model();

        detailsModel.form_id = uuid;
        detailsModel.district = districtAbbr;
        detailsModel.dyear = dyear;
        detailsModel.contract_scope = scopeId;
        detailsModel.contract_id = cont_id;
        detailsModel.contract_name = contract_name;
        detailsModel.date = visit_date;
        detailsModel.username = username;
        detailsModel.istestdata = isTestData;
        boolean success = false;
        // From here on, dbName is the export name, e.g. "A-B-1_0_12345"; exportDB and the next
        // screen both use this value.
        dbName = safeContractId + "_" + dbName;
        success = externalDatabase.addInitialDetails(detailsModel);
        if (success && exportDB()) {

            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            preferencesEditor = preferences.edit();
            // The contract id is stored under "scope_id" and the scope id under "scope"; readers
            // elsewhere must use these keys as written.
            preferencesEditor.putString("scope_id", cont_id);
            preferencesEditor.putString("scope", scopeId);
            preferencesEditor.apply();

            Toast.makeText(Initial_details.this,
                    "Data Saved Successfully!!!", Toast.LENGTH_SHORT).show();

            // The direction read in onCreate picks the next screen; only the non-"cons" path also
            // passes the district name.
            if(direction.equals("cons")) {
                Intent consobr = new Intent(Initial_details.this, Observation_List.class);
                consobr.putExtra("contract_id", cont_id);
                consobr.putExtra("dbname", dbName);
                consobr.putExtra("date", visit_date);
                consobr.putExtra("status", status);
                consobr.putExtra("uuid", uuid);

                startActivity(consobr);
            }
            else {
                Intent emergencyRecording = new Intent(Initial_details.this, EventsRecording.class);

                emergencyRecording.putExtra("contract_id", cont_id);
                emergencyRecording.putExtra("dbname", dbName);
                emergencyRecording.putExtra("date", visit_date);
                emergencyRecording.putExtra("district", districtName);
                emergencyRecording.putExtra("status", status);
                emergencyRecording.putExtra("uuid", uuid);
                startActivity(emergencyRecording);
            }

        } else {
            // A failed insert or export clears the guard here, so the user can tap Save again;
            // after a success, the guard stays set until onResume.
            isSaving = false;
            Toast.makeText(Initial_details.this, "Not saved!!!", Toast.LENGTH_LONG).show();
        }
    }

}
