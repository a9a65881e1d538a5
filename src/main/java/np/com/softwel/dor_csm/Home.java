/*
 * Runs the home screen of a field reporting app. It keeps the login name, password, device id and
 * a synced flag in default shared preferences, and only allows creating and editing when that flag
 * is set and contracts are stored. Pulling reference data runs CheckConnectivity with syncMode 2,
 * then GetDetails, then GetObservationList, which sets the flag. Uploading picks a report folder
 * in tabForSync and zips it, then runs CheckConnectivity with syncMode 1, GetRegistrationDetail,
 * UploadFile over FTP and CallApi, which prefixes the folder with U_. The tasks pass state through
 * shared fields such as reportName, username, errorMessage and pDialog, so each field must be set
 * before the next task starts.
 */
package np.com.softwel.dor_csm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import np.com.softwel.dor_csm.databases.ExternalDatabase;
import np.com.softwel.dor_csm.databases.InternalDatabase;
import np.com.softwel.dor_csm.models.ContractScopeModel;
import np.com.softwel.dor_csm.models.Contract_Model;
import np.com.softwel.dor_csm.models.DistrictAbbrModel;
import np.com.softwel.dor_csm.models.EventsSpinnerModel;
import np.com.softwel.dor_csm.models.ObservationItemModel;
import np.com.softwel.dor_csm.models.ReportListviewModel;
import np.com.softwel.dor_csm.models.UnitModel;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends CommonActivity {
    String username;
    String password;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    Button newFormButton;
    Button editFormButton;
    Button syncToButton;
    Button syncFromButton;
    Button mapButton;
    Button newEventButton;
    JSONParser jsonParser = new JSONParser();
    /**
     * Copy of the flag_synced preference. It is 0 until GetObservationList finishes a full pull,
     * and GetUserDetail sets it back to 0 when a different user is saved. The create and edit
     * buttons re-read the preference before testing it.
     */
    int syncedFlag=0;
    /**
     * Two-press exit counter. 0 means the next back press only warns; 1 means it sends the task to
     * the background. There is no timeout, so the second press may come any time later.
     */
    int backPressCount=0;
    /**
     * Local version number, set to 1 in onCreate. It is compared with the app_version the server
     * returns in GetRegistrationDetail and GetUserDetail, and a larger server value triggers the
     * update prompt.
     */
    int appVersion; //app version
    /**
     * Filled from app_version in the UI runnable of GetUserDetail and read in that task's
     * onPostExecute.
     */
    int serverAppVersion;
    private ProgressDialog pDialog;
    /**
     * dialog_call_api is created in CallApi.onPreExecute and dismissed in its onPostExecute on
     * either outcome.
     */
    private ProgressDialog dialog_call_api, dialogue_check, dialogue_check_2;
    /**
     * Created by CheckConnectivity4 and handed to UpdateApp when the remote version differs;
     * otherwise CheckConnectivity4 dismisses it itself.
     */
    private ProgressDialog pDialog_update;
    /**
     * Horizontal progress bar for the FTP upload, fed percentages through onProgressUpdate.
     */
    private ProgressDialog pDialog_Ftp;

    View editProgress;
    View uploadProgress;

    UpdateApp updateApp;
    EditText usernameInput,passwordInput;
    /**
     * Activity context captured at construction, used to build the alerts and as the owner of the
     * progress dialogs created inside the tasks.
     */
    final Context activityContext=this;
    /**
     * Set to 0 when an upload starts and to 1 only by the transfer listener's completed callback.
     * UploadFile.onPostExecute reads this flag, not the task result, to decide whether to call the
     * sync API.
     */
    int uploadCompleted=0;
    /**
     * Result of checking the generated zip. It is reset to false before every zip attempt so a
     * previous report's result cannot carry over.
     */
    boolean zipValid;
    /**
     * 1 when the report folder was zipped, 0 when the folder was missing or zipping threw. Any
     * other return from zipFile leads to no message at all.
     */
    int zipResult = 0; //variable for zip result
    /**
     * Endpoint that GetDetails posts the credentials to, returning districts, contracts, units,
     * scopes and observation items.
     */
    private static final String url_get_details = "http://records.example/service/get_details";
    /**
     * Credential check endpoint shared by GetRegistrationDetail and GetUserDetail; both post the
     * login name under the key email.
     */
    private static final String url_getRegistrationInfo = "http://records.example/service/check_user";
    /**
     * Endpoint that GetObservationList queries with GET for the event list.
     */
    private static final String url_cons = "http://records.example/service/check_type_sync";
    /**
     * Endpoint that CallApi posts the uploaded zip's file name to after the FTP transfer.
     */
    private static final String url_call_api = "http://records.example/service/sync_api";
    /**
     * previousUsername holds the stored login name as it was when the settings dialog opened, so
     * GetUserDetail can tell a change of user. versionLine is the line buffer for reading the
     * remote version file. userGroups holds the optional groups value from the credential check.
     */
    String previousUsername="",versionLine="",userGroups="";
    /**
     * CheckConnectivity4 gathers the remote version text here and parses it into remoteVersion.
     */
    StringBuilder versionBuilder; int remoteVersion;
    /**
     * selectedReport is the short display name of the tapped row. reportName is the full folder
     * name from the row's hidden backup view, and it keys every later step: the database copy, the
     * zip path, the FTP file name, the API's file_name and the U_ rename.
     */
    String selectedReport, reportName;
    /**
     * currentAppVersion is compared with the remote version file for updates. reportSelected is 0
     * until a row is tapped in the open report dialog, then 1, and the dialog buttons branch on
     * it.
     */
    int currentAppVersion = 6, reportSelected;
    //Tab Functionality Variables
    ArrayList<ReportListviewModel> notUploadedReports, uploadedReports;
    /**
     * Adapters for the two tabs of the edit dialog; tabForSync builds its own local adapters
     * instead.
     */
    ListviewAdapter1 tabAdapter;
    ListviewAdapter2 UtabAdapter;
    /**
     * Request code passed with the phone state permission request and matched in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
    /**
     * Stored under the preference key imie. onCreate replaces a missing or 0 value with a random
     * UUID, and doPermissionGrantedStuffs can overwrite it with the telephony id or the build
     * serial.
     */
    String deviceId;
    String versionText;
    /**
     * Report folder names from listOfFolders, refreshed each time a report dialog opens.
     */
    List<String> folderNames = new ArrayList<>();
    TabHost tabHost;
    ListView tabReportListview;
    ListView UtabReportListview;
    //declaration of database handlers
    InternalDatabase mDatabaseHandler;
    ExternalDatabase mDatabaseHandler_Ex;
    /**
     * Selects the branch taken after CheckConnectivity succeeds: 1 continues the upload chain and
     * 2 the pull from the server. Callers set it just before starting that task.
     */
    int syncMode = 0;
    /**
     * Report folders live here, and the zip for a report is expected beside its folder as
     * reportName plus .zip.
     */
    String appDirectory = Environment.getExternalStorageDirectory()+"/DOR_CSM/";
    /**
     * Shared error text written in background steps and shown from onPostExecute. CallApi clears
     * it at its start; GetDetails and GetObservationList overwrite it only on failure.
     */
    String errorMessage = "";

    /**
     * Success dialog shown by CallApi.onPostExecute when the API reports success 1. OK needs no
     * action because the dialog closes itself on a button press.
     */
    private void UploadComplete() {
        AlertDialog.Builder UploadBuilder = new AlertDialog.Builder(this);
        UploadBuilder.setTitle("Success!!!");
        UploadBuilder.setMessage("File Upload Completed");
        UploadBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        UploadBuilder.show();
    }

    /**
     * Copies the app's working database file, located through getDatabasePath, into the report
     * folder as reportName.db and overwrites any existing copy. The try-with-resources closes both
     * channels. An IOException is only printed, so callers get no signal of failure. tabForSync
     * calls this after importDBFromSdCard so the folder holds a database named after the folder
     * before zipping.
     */
    private void exportDB(){
        File currentDB = getDatabasePath(ex_db_name);
        File backupDB = new File(export_path + reportName + "/", reportName + ".db");

        try (FileChannel src = new FileInputStream(currentDB).getChannel();
             FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
            // One transferFrom call copies src.size() bytes from offset 0. FileOutputStream has
            // already truncated the target, so a longer old file leaves no tail.
            dst.transferFrom(src, 0, src.size());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown by UploadFile whenever the listener never reported completion, whether the connection,
     * the directory change or the transfer failed.
     */
    private void imageUploadFail() {
        AlertDialog.Builder FailBuilder = new AlertDialog.Builder(this);
        FailBuilder.setTitle("Error!!!");
        FailBuilder.setMessage("Image Upload Failed. Please try again");
        FailBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        FailBuilder.show();
    }

    /**
     * Shown for credential check result 3.
     */
    private void incorrect() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("Error!!!");
        alertBuilder.setMessage("Incorrect Username/Password");
        alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

        });

        alertBuilder.show();
    }

    /**
     * Shown when no login name is stored, which is the case before the settings dialog succeeds
     * and after a failed check removes it.
     */
    private void notset() {
        android.app.AlertDialog.Builder alertBuilder = new android.app.AlertDialog.Builder(this);
        alertBuilder.setTitle("Error!!!");
        alertBuilder.setMessage("Account Not Set");
        alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

        });

        alertBuilder.show();
    }

    /**
     * Both branches issue the same request. The answer arrives asynchronously in
     * onRequestPermissionsResult under request code 0.
     */
    private void requestReadPhoneStatePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_PHONE_STATE)) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);


        } else {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }
    }

    /**
     * Swaps the edit button for its spinner. INVISIBLE keeps the button's space so the layout does
     * not jump. Any row tap or button in the edit dialog turns it off again.
     */
    private void showEditProgress(boolean show) {
        editProgress.setVisibility((show) ? View.VISIBLE : View.GONE);
        editFormButton.setVisibility((show) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Same swap for the upload button; rows and buttons in the sync dialog turn it off again.
     */
    private void showUploadProgress(boolean show) {
        uploadProgress.setVisibility((show) ? View.VISIBLE : View.GONE);
        syncToButton.setVisibility((show) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Shown for any credential check result other than 1, 2 or 3.
     */
    private void unregistered() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("Error!!!");
        alertBuilder.setMessage("Unregistered Device");
        alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

        });

        alertBuilder.show();
    }

    /**
     * Stores a hardware identity in the imie preference once phone state permission is held. It
     * returns without changes when the permission is missing, leaving deviceId as it was.
     */
    public void doPermissionGrantedStuffs() {
        //Have an  object of TelephonyManager
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        //Get IMEI Number of Phone  //////////////// for this we need to add
        //READ_PHONE_STATE permission in our AndroidManifest.xml file.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        deviceId = tm.getDeviceId();
        if (deviceId == null) {
            // getDeviceId can return null when no id is available, so the build serial is stored
            // instead.
            deviceId = Build.SERIAL;
        }
        // Opened from activityContext here rather than the application context used elsewhere;
        // both resolve to the same default preferences file.
        preferences = PreferenceManager.getDefaultSharedPreferences(activityContext);
        preferencesEditor = preferences.edit();
        preferencesEditor.putString("imie",deviceId);
        preferencesEditor.apply();
    }


    /**
     * Random version 4 UUID in upper case, 36 characters with four hyphens. onCreate uses it as
     * the device id when none is stored.
     */
    public String generateUUID() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString().toUpperCase();
    }

    /**
     * Parses a millisecond count since the epoch and formats it day first as dd/MM/yyyy in the
     * device's default time zone. A non-numeric string throws NumberFormatException, which the
     * list adapters do not catch.
     */
    public String getDateTimeFromTimestamp(String timestamp) {
        String DATE_FORMAT_NOW = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
        Date netDate = (new Date(Long.parseLong(timestamp)));
        return sdf.format(netDate);
    }

    /**
     * Parses the same way but formats the 24-hour time of day. For example, 3600000 gives 01:00:00
     * when the default zone is UTC.
     */
    public String getTimeFromTimestamp(String timestamp) {
        String DATE_FORMAT_NOW = "HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
        Date netDate = (new Date(Long.parseLong(timestamp)));
        return sdf.format(netDate);
    }

    /**
     * Copies the selected report's database from its folder under export_path over the app's
     * working database file, so later screens and exportDB work on that report. Returns true only
     * when storage was writable and nothing threw. A null or one-character reportName, a missing
     * file or an IO error is caught and yields false.
     */
    public boolean importDBFromSdCard() {
        boolean copied = false;
        try {
            File sd = Environment.getExternalStorageDirectory();

            if (sd.canWrite()) {
                // Folders prefixed U_ have been uploaded. CallApi renames the database inside to
                // U_ plus the name, but only after the folder rename succeeded, so the unprefixed
                // file name is used when the prefixed one is absent. Example: for U_ABC the code
                // looks for U_ABC.db and otherwise reads ABC.db from the same folder.
                if (reportName.substring(0,2).equals("U_")) {
                    String SAMPLE_DB_NAME;
                    if(new File(appDirectory + reportName + "/" + reportName + ".db").exists()) {
                        SAMPLE_DB_NAME = reportName + ".db";
                    }
                    else {
                        SAMPLE_DB_NAME = reportName.substring(2) + ".db";
                    }

                    File currentDB = getDatabasePath(ex_db_name);
                    File backupDB = new File(export_path + reportName + "/", SAMPLE_DB_NAME);
                    FileChannel src = new FileInputStream(backupDB).getChannel();
                    FileChannel dst = new FileOutputStream(currentDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                } else {
                    // Not yet uploaded: the database file carries exactly the folder's name.
                    String SAMPLE_DB_NAME = reportName + ".db";
                    File currentDB = getDatabasePath(ex_db_name);
                    File backupDB = new File(export_path + reportName + "/", SAMPLE_DB_NAME);

                    FileChannel src = new FileInputStream(backupDB).getChannel();
                    FileChannel dst = new FileOutputStream(currentDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                }
            }
            // Reached only if nothing above threw. It also yields false for an unwritable card,
            // where no copy was attempted.
            copied = sd.canWrite();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copied;
    }

    /**
     * Runs a single ping to a fixed public host and blocks the calling thread until it ends. Exit
     * status 0 means a reply came back. The connectivity tasks use this as their fallback after
     * the HTTP probe fails.
     */
    public boolean isOnline() {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
            int     exitValue = ipProcess.waitFor();
            return (exitValue == 0);
        } catch (IOException e)          { e.printStackTrace(); } catch (InterruptedException e) { e.printStackTrace(); }
        return false;
    }

    /**
     * If permission is missing, requests it and the id is stored later from the callback;
     * otherwise stores the id at once.
     */
    public void loadIMEI() {
        // Check if the READ_PHONE_STATE permission is already available.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // READ_PHONE_STATE permission has not been granted.
            requestReadPhoneStatePermission();
        } else {
            // READ_PHONE_STATE permission is already been granted.
            doPermissionGrantedStuffs();
        }
    }

    /**
     * The first press shows a toast and arms the counter. The second sends the whole task to the
     * background instead of finishing the activity, then disarms the counter.
     */
    @Override
    public void onBackPressed() {
        if (backPressCount==0) {
            Toast.makeText(Home.this, "Press Again to Exit", Toast.LENGTH_LONG).show();
            backPressCount=1;
        }else if(backPressCount==1)
        {
           moveTaskToBack(true);
           backPressCount=0;
        }
    }

    /**
     * Loads the stored credentials, flag and device id, opens the two database helpers and wires
     * the six home buttons. These fields hold the preference values until the settings dialog or a
     * task replaces them.
     */
    @SuppressLint({"NewApi", "NewApi", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // permitAll lifts the main-thread restrictions. CheckConnectivity4.onPostExecute depends
        // on this because it reads the remote version file on the UI thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

        StrictMode.setThreadPolicy(policy);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        username = preferences.getString("username","");
        password = preferences.getString("password","");
        syncedFlag = preferences.getInt("flag_synced",0);
        deviceId = preferences.getString("imie","0");
        // Fixed local version used for both server version comparisons.
        appVersion = 1;

        mDatabaseHandler = new InternalDatabase(activityContext);
        mDatabaseHandler_Ex = new ExternalDatabase(getApplicationContext());

        // Persists a generated id when none is stored. The fallback to 0 means the next launch
        // tries again.
        if (deviceId.equals("0") || deviceId.equals("")) {
            try {
                deviceId = generateUUID();
                preferencesEditor = preferences.edit();
                preferencesEditor.putString("imie", deviceId);
                preferencesEditor.apply();
            }
            catch(Exception e) {
                e.printStackTrace();
                deviceId = "0";
            }
        }
        // New form requires a stored login name, flag_synced equal to 1 and at least one row in
        // the contract table, then opens Initial_details with direction cons.
        newFormButton = (Button)findViewById(R.id.new_form);
        newFormButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preferences are re-read on each click because the settings dialog and the sync
                // tasks change them while this activity is alive.
                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                if (!preferences.getString("username","").equals("")) {
                    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    syncedFlag = preferences.getInt("flag_synced",0);
                    if (syncedFlag == 1) {
                        if (mDatabaseHandler.getRowCount("contract") == 0) {
                            // The name shown is the username field, which the settings dialog
                            // assigns before the server confirms it.
                            AlertMessage(activityContext, "Warning!!!", "No Contracts has been assigned to the user (" + username + ").\nPlease contact your admin or 'Sync from Server'");
                        } else {
                            Intent intent = new Intent(Home.this, Initial_details.class);
                            intent.putExtra("direction", "cons");
                            startActivity(intent);
                        }
                    }
                    else {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Home.this);
                        alertBuilder.setTitle("Warning!!!");
                        alertBuilder.setMessage("You have not Synced from server.");
                        alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }

                        });
                        alertBuilder.show();
                    }
                } else {
                    notset();
                }
            }
        });

        // Same checks as the new form button, but opens Initial_details with direction event.
        newEventButton = (Button)findViewById(R.id.new_event);
        newEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                if (!preferences.getString("username","").equals("")) {
                    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    syncedFlag = preferences.getInt("flag_synced",0);
                    if (syncedFlag == 1) {
                        if (mDatabaseHandler.getRowCount("contract") == 0) {
                            AlertMessage(activityContext, "Warning!!!", "No Contracts has been assigned to the user (" + username + ").\nPlease contact your admin or 'Sync from Server'");
                        } else {
                            Intent intent = new Intent(Home.this, Initial_details.class);
                            intent.putExtra("direction", "event");
                            startActivity(intent);
                        }
                    }
                    else {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Home.this);
                        alertBuilder.setTitle("Warning!!!");
                        alertBuilder.setMessage("You have not Synced from server.");
                        alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }

                        });
                        alertBuilder.show();
                    }
                } else {
                    notset();
                }
            }
        });

        editProgress = findViewById(R.id.pb_edit);
        editFormButton = (Button)findViewById(R.id.edit_form);
        // Edit needs flag_synced 1 and stored contracts but not a stored login name. The spinner
        // stays on until the user taps a row or a button in the dialog.
        editFormButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                syncedFlag = preferences.getInt("flag_synced", 0);
                if (syncedFlag == 0) {
                    AlertMessage(activityContext, "Warning!!", "You have not Synced from server.");
                } else {
                    if (mDatabaseHandler.getRowCount("contract") == 0) {
                        AlertMessage(activityContext, "Warning!!!", "No Contracts has been assigned to the user (" + username + ").\nPlease contact your admin or 'Sync from Server'");
                    } else {
                        // runOnUiThread runs the Runnable at once when called from the UI thread,
                        // as in this click handler, so the spinner and the report dialog appear in
                        // the same pass.
                        showEditProgress(true);
                        // UI code goes here
                        runOnUiThread(new Runnable() {
                            public void run() {
                                tabForEdit();
                            }
                        });
                    }
                }
            }
        });
        uploadProgress = findViewById(R.id.pb_upload);
        syncToButton = (Button)findViewById(R.id.sync_to);
        // Upload needs a stored login name. The name is re-read from preferences into the field so
        // the upload chain posts the saved name.
        syncToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                username = preferences.getString("username","");
                if (!username.equals("")) {
                    showUploadProgress(true);
                    // UI code goes here
                    runOnUiThread(new Runnable() {
                        public void run() {
                            tabForSync();
                        }
                    });
                } else {
                    notset();
                }
            }
        });
        syncFromButton = (Button)findViewById(R.id.sync_from);
        syncFromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation before pulling because GetDetails replaces whole local
                // tables.
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Home.this);
                alertBuilder.setTitle("Alert!!!");
                alertBuilder.setMessage("Are you sure you want to Sync?? It may take some time.");
                alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Tests the username field, not the preference. syncMode 2 makes
                        // CheckConnectivity continue with GetDetails.
                        if (!username.equals("")) {
                            syncMode = 2;
                            new CheckConnectivity().execute();
                        } else {
                            notset();
                        }
                    }

                });

                alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertBuilder.show();
            }
        });

        mapButton = (Button)findViewById(R.id.map);
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map screen opens without any login or sync check.
                Intent intent = new Intent(Home.this, Google_Map.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
            // Settings dialog prefilled from preferences. Set trims both inputs and shows a toast
            // without saving if either is empty. Otherwise it deletes the stored pair at once,
            // puts the new values in the fields, and validates them online through
            // CheckConnectivity5 and GetUserDetail, which write them back only on success.
            if (id == R.id.action_set) {
                LayoutInflater layoutInflater = LayoutInflater.from(activityContext);
                View promptView = layoutInflater.inflate(R.layout.user_detail, null);
                //Creating an alert dialog to take the username and password from the user.
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activityContext);

                alertBuilder.setView(promptView);
                usernameInput = (EditText) promptView.findViewById(R.id.username);
                passwordInput = (EditText) promptView.findViewById(R.id.password);
                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String username = preferences.getString("username", "");
                String password = preferences.getString("password", "");
                // Captured before editing so GetUserDetail can reset flag_synced when the saved
                // user changes.
                previousUsername = username;
                usernameInput.setText(username);
                passwordInput.setText(password);

                alertBuilder.setCancelable(false)
                        .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String username = usernameInput.getText().toString().trim();
                                String password = passwordInput.getText().toString().trim();
                                if (!username.equals("") && !password.equals("")) {
                                    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                    preferencesEditor = preferences.edit();
                                    preferencesEditor.remove("username");
                                    preferencesEditor.remove("password");
                                    // commit writes synchronously, so until GetUserDetail stores
                                    // the pair again, every gated button shows Account Not Set.
                                    preferencesEditor.commit();
                                    // Assigns the activity fields, which the locals shadow,
                                    // because the tasks read the fields.
                                    Home.this.username = username;
                                    Home.this.password = password;
                                    new CheckConnectivity5().execute();
                                } else {
                                    Toast.makeText(Home.this, "Username or Password is Empty", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alertDialog = alertBuilder.create();alertDialog.show();
                return true;
            }
            // Checks connectivity, then compares the remote version file with currentAppVersion.
            if (id == R.id.action_update) {
                new CheckConnectivity4().execute();
                return true;
            }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Handles only this activity's phone state request. A denial is just logged, and the device id
     * already stored stays in place.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {

            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doPermissionGrantedStuffs();
            } else {
                Log.i("LOG", "Permission not granted.");
            }
        }
    }

    /**
     * Builds the edit dialog with Not Uploaded and Uploaded tabs over two list views from one
     * layout, filled from report folders that are not events. A tapped row records selectedReport
     * and reportName. Edit then copies that report's database into the working file and opens
     * Initial_details_edit with dbname set to the folder name.
     */
    public void tabForEdit() {
        LayoutInflater layoutInflater = LayoutInflater.from(activityContext);

        LocalActivityManager mLocalActivityManager = new LocalActivityManager(Home.this, true);

        View tabView = layoutInflater.inflate(R.layout.tab_layout_for_sync, null);
        //Creating an alert dialog to choose a report from all the reports in the directory.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activityContext);
        alertBuilder.setView(tabView);

        tabReportListview = (ListView) tabView.findViewById(R.id.tab_report_listview);
        UtabReportListview = (ListView) tabView.findViewById(R.id.u_tab_report_listview);

        LinearLayout Start = (LinearLayout) tabView.findViewById(R.id.ll_note);
        // The note panel is hidden only in the edit dialog; tabForSync leaves it visible.
        Start.setVisibility(View.GONE);

        //-------- Tab setup
        reportSelected = 0;
        //Loading all folders to separate the uploaded and not uploaded folders
        tabLoadListViewData();
        // Load notUpload reports
        tabAdapter = new ListviewAdapter1(Home.this, notUploadedReports);
        // The tab adapters share the lists just built and keep references to them until the next
        // dialog rebuilds the lists.
        tabReportListview.setAdapter(tabAdapter);

        //Load Upolaoded reports
        UtabAdapter = new ListviewAdapter2(Home.this, uploadedReports);
        UtabReportListview.setAdapter(UtabAdapter);

        tabHost = (TabHost) tabView.findViewById(R.id.report_tabhost);
        tabHost.setup(mLocalActivityManager);

        TabHost.TabSpec tabSpec = tabHost.newTabSpec("Not Uploaded");
        tabSpec.setContent(R.id.tab_report_listview);
        tabSpec.setIndicator("Not Uploaded");
        // add the above tab to the tabHost
        tabHost.addTab(tabSpec);
        // again create the tabSpec
        TabHost.TabSpec tabSpecU = tabHost.newTabSpec("Uploaded");
        tabSpecU.setContent(R.id.u_tab_report_listview);
        // set the appropriate label
        tabSpecU.setIndicator("Uploaded");
        // add the tab to tab host
        tabHost.addTab(tabSpecU);
        //After onClick on the listview
        tabReportListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                showEditProgress(false);
                TextView selectedReportView = (TextView) (view.findViewById(R.id.report_name));
                TextView backupSelectedReportView = (TextView) (view.findViewById(R.id.backup_report_name));

                // selectedReport is the first underscore segment shown in the row. reportName is
                // the full folder name kept in the hidden backup view, and it is used for every
                // file path.
                selectedReport = selectedReportView.getText().toString();
                reportName = backupSelectedReportView.getText().toString();
                reportSelected = 1;
            }
        });

        UtabReportListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                showEditProgress(false);
                TextView selectedReportView = (TextView) (view.findViewById(R.id.report_name));
                TextView backupSelectedReportView = (TextView) (view.findViewById(R.id.backup_report_name));

                selectedReport = selectedReportView.getText().toString();
                reportName = backupSelectedReportView.getText().toString();
                reportSelected = 1;
            }
        });
        //------- End of Tab setup

        alertBuilder.setCancelable(false)
                .setPositiveButton("Edit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showEditProgress(false);
                        // reportSelected was reset when this dialog opened, so a selection from an
                        // earlier dialog cannot be reused.
                        if (reportSelected == 0) {
                            AlertDialog.Builder NoReport = new AlertDialog.Builder(Home.this);
                            NoReport.setTitle("Warning!!!!");
                            NoReport.setIcon(android.R.drawable.ic_dialog_alert);
                            NoReport.setMessage("No report selected. Please select a report.");

                            NoReport.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            NoReport.show();
                        } else if (reportSelected == 1) {

                            boolean imported = importDBFromSdCard();//for importing the database from the sdCard to internal app data dir
                            // False covers both unwritable storage and a missing database file,
                            // hence the generic message.
                            if (!imported) {
                                AlertMessage(activityContext, "Alert!!", "File does not exist");
                                return;
                            }
                            Intent intent = new Intent(Home.this, Initial_details_edit.class);
                            // The next screen receives the folder name, not the short display
                            // name.
                            intent.putExtra("dbname", reportName);
                            startActivity(intent);
                        }
                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                showEditProgress(false);
                                dialog.cancel();
                            }
                        });


        //Starting alert dialog
        AlertDialog alertDialog = alertBuilder.create();alertDialog.show();
    }

    /**
     * Builds the upload dialog with the same two tabs, this time including event folders. Sync
     * asks for confirmation, then copies the report database in and back out, zips the folder,
     * checks the zip and starts the upload chain with syncMode 1.
     */
    public void tabForSync() {
        LayoutInflater layoutInflater = LayoutInflater.from(activityContext);

        LocalActivityManager mLocalActivityManager = new LocalActivityManager(
                Home.this, true);

        View tabView = layoutInflater.inflate(R.layout.tab_layout_for_sync,
                null);
        //Creating an alert dialog to choose a report from all the reports in the directory.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activityContext);
        alertBuilder.setView(tabView);

        tabReportListview = (ListView) tabView.findViewById(R.id.tab_report_listview);
        UtabReportListview = (ListView) tabView.findViewById(R.id.u_tab_report_listview);
        //-------- Tab setup
        //Loading all folders to separate the uploaded and not uploaded folders
        tabLoadListViewDataForUpload();
        // Load notUpload reports
        ListviewAdapter1 notUploadedAdapter = new ListviewAdapter1(Home.this, notUploadedReports);
        tabReportListview.setAdapter(notUploadedAdapter);

        //Load Upolaoded reports
        ListviewAdapter2 uploadedAdapter = new ListviewAdapter2(Home.this, uploadedReports);
        UtabReportListview.setAdapter(uploadedAdapter);

        // Reset after the lists load but before any tap can arrive, so the Sync button starts with
        // nothing selected.
        reportSelected = 0;//defining the counter variable for the selected report
        /*---------- Listener for Tabs --------------*/
        tabHost = (TabHost) tabView.findViewById(R.id.report_tabhost);
        tabHost.setup(mLocalActivityManager);
        //After onClick on the listview (Not uploaded)
        tabReportListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                showUploadProgress(false);
                TextView selectedReportView = (TextView) (view.findViewById(R.id.report_name));
                TextView backupSelectedReportView = (TextView) (view.findViewById(R.id.backup_report_name));

                selectedReport = selectedReportView.getText().toString();
                reportName = backupSelectedReportView.getText().toString();
                reportSelected = 1;
            }
        });

        UtabReportListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                showUploadProgress(false);
                TextView selectedReportView = (TextView) (view.findViewById(R.id.report_name));
                TextView backupSelectedReportView = (TextView) (view.findViewById(R.id.backup_report_name));

                selectedReport = selectedReportView.getText().toString();
                reportName = backupSelectedReportView.getText().toString();
                reportSelected = 1;
            }
        });

        TabHost.TabSpec tabSpec = tabHost.newTabSpec("Not Uploaded");
        tabSpec.setContent(R.id.tab_report_listview);
        tabSpec.setIndicator("Not Uploaded");
        // Adding the above tab to the tabHost
        tabHost.addTab(tabSpec);

        //Create the tabSpec for Succesfully uploaded
        TabHost.TabSpec tabSpecU = tabHost.newTabSpec("Uploaded");
        tabSpecU.setContent(R.id.u_tab_report_listview);
        // set the appropriate label
        tabSpecU.setIndicator("Uploaded");
        // add the tab to tab host
        tabHost.addTab(tabSpecU);
        //----- End of tabs setup

        alertBuilder.setCancelable(false)
                .setPositiveButton("Sync", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showUploadProgress(false);
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Home.this);
                        alertBuilder.setTitle("Alert!!!");
                        alertBuilder.setMessage("Are you sure you want to Upload?");
                        alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (reportSelected == 0) {
                                    AlertDialog.Builder NoReport = new AlertDialog.Builder(Home.this);
                                    NoReport.setTitle("Warning!!!!");
                                    NoReport.setIcon(android.R.drawable.ic_dialog_alert);
                                    NoReport.setMessage("No report selected. Please select a report.");

                                    NoReport.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    NoReport.show();
                                } else if (reportSelected == 1) {
                                    //zipping the report folder with its database file
                                    boolean imported = importDBFromSdCard();//for importing the database from the sdCard to internal app data dir
                                    // Import then export moves the folder's database into the
                                    // working file and back out as reportName.db. For an uploaded
                                    // folder whose database kept its unprefixed name, this leaves
                                    // a copy named after the prefixed folder, and the zip then
                                    // contains that copy.
                                    if (imported)
                                        exportDB();//Export database from app data folder to sdcard for zipping

                                    //first check if the folder exists to be zipped.
                                    String nameOfReportFile = appDirectory + reportName; //path to the folder to be zipped

                                    // Both results are reset on each attempt. An IOException from
                                    // zipFile leaves zipResult at 0 and so reports a missing file.
                                    zipResult = 0;
                                    zipValid = false;
                                    if (new File (nameOfReportFile).exists()){
                                        NewZipManager zipManager = new NewZipManager();
                                        try {
                                            zipResult = zipManager.zipFile(nameOfReportFile);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        //if zipped succesfully, check if the zip file contains right file or not
                                        if (zipResult == 1) {
                                            // isValid checks the produced zip, which sits next to
                                            // the folder as reportName.zip; UploadFile later reads
                                            // the same path.
                                            String pathToZipFile = appDirectory + reportName + ".zip";
                                            zipValid = zipManager.isValid(pathToZipFile);
                                        }
                                    }

                                    //checking for the result of the zipping and taking following operations
                                    if (zipResult == 1) {
                                        if (zipValid == false) {
                                            AlertDialog.Builder StatusMessageBuilder = new AlertDialog.Builder(Home.this);
                                            StatusMessageBuilder.setTitle("Error!!!");
                                            StatusMessageBuilder.setMessage("Zip file is corrupted, Please try to sync again");
                                            StatusMessageBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
                                            });
                                            StatusMessageBuilder.show();
                                        } else {
                                            Log.d("Home", "Zipped Successfully");
                                            syncMode = 1;
                                            new CheckConnectivity().execute();
                                        }
                                    } else if (zipResult == 0) {
                                        AlertMessage(activityContext, "Alert!!", "File does not exist");
                                    }
                                }
                            }

                        });

                        alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        alertBuilder.show();
                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                showUploadProgress(false);
                                dialog.dismiss();
                            }
                        });


        //Starting alert dialog
        AlertDialog alertDialog = alertBuilder.create();alertDialog.show();
    }

    /**
     * Rebuilds both report lists for the edit dialog from listOfFolders. Names of 30 characters or
     * fewer are skipped, and names ending in E are left out. The rest go to uploaded when they
     * start with U_ and to not uploaded otherwise. Example: a 35-character name starting U_ and
     * ending in E appears in neither list here, but appears as uploaded in
     * tabLoadListViewDataForUpload.
     */
    public void tabLoadListViewData() {

        notUploadedReports = new ArrayList<>();
        uploadedReports = new ArrayList<>();
        notUploadedReports.clear();
        uploadedReports.clear();

        folderNames = listOfFolders();//Getting the folder names directly from the CommonActivity methods

        //Sorting the files to match upload and notUpload
        if (folderNames != null) {
            for (int i = 0; i < folderNames.size(); i++) {
                String folderName = folderNames.get(i);
                int len = folderName.length();
                // The length test also keeps substring(0, 2) and substring(len-1) in range for
                // every name that passes it.
                if (len > 30) {
                    if (folderName.substring(len-1).equals("E")) //if last chars are E, then it is event
                    {} else {
                        final ReportListviewModel tab_data = new ReportListviewModel();
                        tab_data.setReport_name(folderName);
                        if ((folderName.substring(0, 2)).equals("U_")) {
                            uploadedReports.add(tab_data);
                        } else if (!folderName.substring(0, 2).equals("U_")) {
                            notUploadedReports.add(tab_data);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same split as tabLoadListViewData but without the E filter, so event folders also appear in
     * the upload dialog.
     */
    public void tabLoadListViewDataForUpload() {

        notUploadedReports = new ArrayList<>();
        uploadedReports = new ArrayList<>();
        notUploadedReports.clear();
        uploadedReports.clear();

        folderNames = listOfFolders();//Getting the folder names directly from the CommonActivity methods

        //Sorting the files to match upload and notUpload
        if (folderNames != null) {
            for (int i = 0; i < folderNames.size(); i++) {
                String folderName = folderNames.get(i);
                int len = folderName.length();
                if (len > 30) {
                    final ReportListviewModel tab_data = new ReportListviewModel();
                    tab_data.setReport_name(folderName);
                    if ((folderName.substring(0, 2)).equals("U_")) {
                        uploadedReports.add(tab_data);
                    } else if (!folderName.substring(0, 2).equals("U_")) {
                        notUploadedReports.add(tab_data);
                    }
                }
            }
        }
    }

    /**
     * Row adapter for the Uploaded tab. Each name loses its U_ prefix and is split on underscores.
     * Part 0 is shown as the name, part 2 is read as a millisecond count for date and time, and
     * exactly four parts give a sea green row. getItem returns the position, not the model.
     */
    public class ListviewAdapter2 extends BaseAdapter {
        String currentReportName;
        private ArrayList<ReportListviewModel> UtabListdata = new ArrayList<ReportListviewModel>();
        private LayoutInflater layoutInflater;

        public ListviewAdapter2(Context aContext,  ArrayList<ReportListviewModel> listdata) {
            this.UtabListdata = listdata;
            layoutInflater = LayoutInflater.from(aContext);
        }

        @Override
        public int getCount() {
            return UtabListdata.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // View holder pattern: children are inflated and looked up once, and recycled rows
            // reuse the holder stored in the tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.layout_upload_report_listview_row, null);
                holder = new ViewHolder();
                holder.listRow = (LinearLayout) convertView.findViewById(R.id.ll_list_row);
                holder.eventView = (TextView) convertView.findViewById(R.id.tv_event);
                holder.reportNameView = (TextView)convertView.findViewById(R.id.report_name);
                holder.dateView = (TextView)convertView.findViewById(R.id.update_status);
                holder.timeView = (TextView)convertView.findViewById(R.id.update_time);
                holder.backupReportNameView = (TextView)convertView.findViewById(R.id.backup_report_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            currentReportName = UtabListdata.get(position).getReport_name();
            // Example: U_ABC_D_3600000_E becomes ABC_D_3600000_E and splits into four parts, so
            // ABC is shown, 3600000 gives the date and time, and the row is sea green. Every
            // listed name needs at least three parts and a numeric third part, or this method
            // throws.
            String [] currentNameSplit = currentReportName.substring(2).split("_");//for uploaded, folder name is extracted here
            // The full folder name goes in the hidden view so the click listeners can read it
            // back.
            holder.backupReportNameView.setText(currentReportName);
            holder.reportNameView.setText(currentNameSplit[0]);
            String date = getDateTimeFromTimestamp(currentNameSplit[2]);
            String time = getTimeFromTimestamp(currentNameSplit[2]);
            holder.dateView.setText(date);
            holder.timeView.setText(time);

            // The number of parts, four versus any other count, is the only cue used for the row
            // colour.
            if (currentNameSplit.length == 4) {
                holder.listRow.setBackgroundColor(getResources().getColor(R.color.sea_green));
            } else {
                holder.listRow.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }

            // Each row drawn writes uploaded=1 and ListviewAdapter1 writes 0, so the preference
            // reflects whichever tab drew a row last. The remove is committed before the put is
            // applied.
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            preferencesEditor = preferences.edit();
            preferencesEditor.remove("uploaded");
            preferencesEditor.commit();
            preferencesEditor.putInt("uploaded", 1);
            preferencesEditor.apply();

            return convertView;
        }

        class ViewHolder {
            TextView eventView; //event name
            TextView reportNameView;
            TextView dateView;
            TextView backupReportNameView;
            TextView timeView;
            LinearLayout listRow;
        }
    }

    /**
     * Row adapter for the Not Uploaded tab. It uses the same layout and rules as ListviewAdapter2,
     * but splits the name without stripping a prefix.
     */
    public class ListviewAdapter1 extends BaseAdapter {
        String currentReportName;
        private ArrayList<ReportListviewModel> tabListdata = new ArrayList<ReportListviewModel>();
        private LayoutInflater layoutInflater;

        public ListviewAdapter1(Context aContext, ArrayList<ReportListviewModel> listdata) {
            this.tabListdata = listdata;
            layoutInflater = LayoutInflater.from(aContext);
        }

        @Override
        public int getCount() {
            return tabListdata.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.layout_upload_report_listview_row, null);
                holder = new ViewHolder();
                holder.listRow = (LinearLayout) convertView.findViewById(R.id.ll_list_row);
                holder.eventView = (TextView) convertView.findViewById(R.id.tv_event);
                holder.reportNameView = (TextView)convertView.findViewById(R.id.report_name);
                holder.dateView = (TextView)convertView.findViewById(R.id.update_status);
                holder.timeView = (TextView)convertView.findViewById(R.id.update_time);
                holder.backupReportNameView = (TextView)convertView.findViewById(R.id.backup_report_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            currentReportName = tabListdata.get(position).getReport_name();
            // Example: ABC_D_3600000 splits into three parts, showing ABC on a transparent
            // background.
            String [] currentNameSplit = currentReportName.split("_");

            holder.backupReportNameView.setText(currentReportName);
            holder.reportNameView.setText(currentNameSplit[0]);
            String date = getDateTimeFromTimestamp(currentNameSplit[2]);
            String time = getTimeFromTimestamp(currentNameSplit[2]);
            holder.dateView.setText(date);
            holder.timeView.setText(time);

            if (currentNameSplit.length == 4) {
                holder.listRow.setBackgroundColor(getResources().getColor(R.color.sea_green));
            } else {
                holder.listRow.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }

            // Writes uploaded=0 on every row drawn, the counterpart of the write in
            // ListviewAdapter2.
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            preferencesEditor = preferences.edit();
            preferencesEditor.remove("uploaded");
            preferencesEditor.commit();
            preferencesEditor.putInt("uploaded", 0);
            preferencesEditor.apply();

            return convertView;
        }

        class ViewHolder {
            TextView eventView; //event name
            TextView reportNameView;
            TextView dateView;
            TextView backupReportNameView;
            TextView timeView;
            LinearLayout listRow;
        }
    }

    // For FTP (Uploading Zip File to List View)

    private static class FTPUtility {

        /**
         * Creates an ftp4j client, sets binary transfer, connects on the default port and logs in.
         * Any failure is printed and null is returned in place of a client.
         */
        public static FTPClient connect(String server, String username, String password) {

            FTPClient client = new FTPClient();

            Log.d("FTP", "Connecting to " + server);

            try {
                // Binary mode keeps the zip bytes unchanged in transit.
                client.setType(FTPClient.TYPE_BINARY);
                client.connect(server);
                client.login(username, password);
                return client;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Final step of an upload. It posts the zip name to the sync API and, on success, renames the
     * local folder and its database with a U_ prefix so the report moves to the Uploaded tab.
     * Returns 1 for success, 2 for a refusal from the server, and 0 for no response or a JSON
     * error.
     */
    class CallApi extends AsyncTask<String, String, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog_call_api = new ProgressDialog(Home.this.activityContext);
            dialog_call_api.setMessage("Synchronizing.......");
            dialog_call_api.setIndeterminate(true);
            dialog_call_api.setCancelable(false);
            dialog_call_api.show();
            return;
        }

        @Override
        protected Integer doInBackground(String... strings) {
            int success = 0;
            errorMessage = "";
            // Matches the name UploadFile transferred, which is reportName plus .zip.
            String file_name=reportName+".zip";
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("username", username));
                params.add(new BasicNameValuePair("password", password));
                params.add(new BasicNameValuePair("file_name", file_name));
                JSONObject json = jsonParser.makeHttpRequest(url_call_api, "POST",
                        params);

                if (json != null) {
                    Log.d("Single Record Details", json.toString());
                    success = json.getInt("success");
                    if (success == 1) {
                        // Folders that are already uploaded keep their names on a repeat upload.
                        if (!reportName.startsWith("U_")) {//file does not start with U_
                            File currentFile = new File(export_path + reportName);
                            File renamedFile = new File(export_path + "U_" + reportName);
                            boolean fileRenamed = false;
                            if (currentFile.exists()) {
                                fileRenamed = currentFile.renameTo(renamedFile);
                            }
                            // The database rename is attempted only after the folder rename
                            // succeeded, because its path lies inside the renamed folder. Example:
                            // ABC_D_3600000 becomes folder U_ABC_D_3600000 holding
                            // U_ABC_D_3600000.db. If this second rename fails, importDBFromSdCard
                            // falls back to the old file name.
                            if (fileRenamed == true) {
                                File currentDBFile = new File(export_path + "U_" + reportName + "/", reportName + ".db");
                                File renamedDBFile = new File(export_path + "U_" + reportName, "/U_" + reportName + ".db");
                                if (renamedFile.exists()) {
                                    currentDBFile.renameTo(renamedDBFile);
                                }
                            }
                        }

                    }
                    else {
                        errorMessage = json.getString("message");

                        // A blank server message still needs visible text, since onPostExecute
                        // shows errorMessage in a toast.
                        if(errorMessage.equals(""))//if error message is empty
                        {
                            errorMessage = "Uploaded but failed to sync.";
                        }
                        // 2 separates a refusal from the 0 returned for no response or a JSON
                        // error.
                        success = 2;
                    }
                } else {
                    errorMessage = "No response from the server";
                }
            } catch (JSONException e) {
                errorMessage = "Error: "+e.toString();
                e.printStackTrace();
            }
            return success;
        }

        @Override
        protected void onPostExecute(Integer success) {
            super.onPostExecute(success);
            // onPostExecute already runs on the UI thread, so the posted Runnable runs at once.
            // Only success 1 shows the completion dialog; any other result shows errorMessage in a
            // toast.
            if(success == 1){//file uploaded and synced successfully
                dialog_call_api.dismiss();
                // UI code goes here
                runOnUiThread(new Runnable() {
                    public void run() {
                        UploadComplete();
                    }
                });
            }else {
                dialog_call_api.dismiss();
                Toast.makeText(activityContext, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uploads appDirectory/reportName.zip into the /file_zip directory of the FTP server and
     * reports percentage progress. The transfer outcome travels through uploadCompleted, and
     * doInBackground always returns null.
     */
    private class UploadFile extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog_Ftp = new ProgressDialog(Home.this.activityContext);
            pDialog_Ftp.setMessage("Uploading");
            pDialog_Ftp.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog_Ftp.setCancelable(false);
            pDialog_Ftp.show();
            uploadCompleted = 0;
        }

        protected Boolean doInBackground(String... sUrl) {
            final String local_file = appDirectory + reportName+".zip";
            FTPClient connection = null;
            try {
                connection = FTPUtility.connect("records.example", "<FTP_USERNAME>", "<FTP_PASSWORD>");
                // If changing directory fails, the directory is created and then entered. A second
                // failure falls to the outer catch, and nothing is uploaded.
                try {
                    connection.changeDirectory("/file_zip");
                } catch (Exception e) {
                    /** When directory does not exist,
                     * make a new directory and change into that directory
                     */
                    connection.createDirectory("/file_zip");
                    connection.changeDirectory("/file_zip");
                }

                if (connection != null) {
                    try {
                        File f = new File(local_file);
                        // Read before uploading so byte counts can be turned into percentages.
                        final long file_size = f.length();
                        Log.d("FTPSync", "File Size: " + file_size);
                            // The upload call returns after the transfer ends, and the listener
                            // callbacks arrive while it runs.
                            connection.upload(f, new FTPDataTransferListener() {
                                int transferredSoFar = 0;

                                public void started() {
                                    Log.d("FTP", "TRANSFER-STATUS: File transfer started...");
                                }

                                public void transferred(int length) {
                                    transferredSoFar += length;

                                    // The float arithmetic keeps the multiplication from
                                    // overflowing int; for example, 512 of 2048 bytes gives 25. A
                                    // zero-length file gives Infinity, which casts to
                                    // Integer.MAX_VALUE.
                                    int progress = (int) (transferredSoFar * 100.0F / file_size);
                                    UploadFile.this.publishProgress(progress);
                                    Log.d("FTP", "Progress: " + transferredSoFar);
                                }


                                public void completed() {
                                    Log.d("FTP", "TRANSFER-STATUS: File transfer completed...");
                                    // The only place that raises the success flag; aborted and
                                    // failed just log and leave it at 0.
                                    uploadCompleted = 1;
                                }

                                public void aborted() {
                                    Log.d("FTP", "TRANSFER-STATUS: File transfer aborted...");
                                }

                                public void failed() {
                                    Log.d("FTP", "TRANSFER-STATUS: File transfer failed...");
                                }


                            });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (connection != null) {
                        // disconnect(true) sends QUIT before closing, whether or not the upload
                        // worked.
                        connection.disconnect(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The result is not read; onPostExecute uses uploadCompleted instead.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            pDialog_Ftp.dismiss();
            // Success moves on to CallApi. Otherwise the failure dialog appears and the report
            // stays without its U_ prefix.
            if (uploadCompleted == 1) {
                pDialog_Ftp.dismiss();
                new CallApi().execute();
            }
            else {
                pDialog_Ftp.dismiss();
                imageUploadFail();
            }

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // setting progress percentage
            int i = progress[0];
            // Values of 100 and above are skipped, which also drops the huge value produced by a
            // zero-length file.
            if (i < 100) {
                pDialog_Ftp.setProgress(i);
            }
        }
    }

    /**
     * Update check. It shows an Updating dialog and probes connectivity in the background. Then,
     * on the UI thread, it reads the remote version file and starts UpdateApp with that dialog
     * when the number differs from currentAppVersion.
     */
    class CheckConnectivity4 extends AsyncTask<String, String, Boolean> {
        private void connectivityMessage2() {
            AlertDialog.Builder connectionCheckAlertBuilder = new AlertDialog.Builder(Home.this);
            connectionCheckAlertBuilder.setTitle("Error!!!");
            connectionCheckAlertBuilder.setMessage("No Internet Connection!!");
            connectionCheckAlertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }

            });

            connectionCheckAlertBuilder.show();
        }

        /**
         * Walks every network the ConnectivityManager reports. A connected WIFI or MOBILE network
         * is probed with an HTTP request to a fixed web page with a 10 second connect timeout, and
         * a 200 reply returns true; otherwise the ping fallback is tried. The first success ends
         * the loop, and with no success isConnected stays false.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            boolean isConnected = false;
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] activeNetworks = connMgr.getAllNetworkInfo();

            for (NetworkInfo ni : activeNetworks) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if (ni != null && ni.isConnected()) {
                        try {
                            URL url = new URL("http://www.google.com.np");
                            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                            urlc.setConnectTimeout(10000);
                            urlc.connect();
                            if (urlc.getResponseCode() == 200) {
                                return true;
                            }
                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (isOnline()) {
                            return true;
                        }
                    }
                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (ni != null && ni.isConnected()) {
                        try {
                            URL url = new URL("http://www.google.com.np");
                            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                            urlc.setConnectTimeout(10000);
                            urlc.connect();
                            if (urlc.getResponseCode() == 200) {
                                return true;
                            }
                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (isOnline()) {
                            return true;
                        }
                    }
            }

            return isConnected;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog_update = new ProgressDialog(Home.this);
            pDialog_update.setMessage("Updating Application.....");
            pDialog_update.setIndeterminate(false);
            pDialog_update.setCancelable(false);
            pDialog_update.show();
        }

        @Override
        protected void onPostExecute(Boolean isConnected) {
            super.onPostExecute(isConnected);
            if (isConnected) {
                // syncMode is set to 1 and tested at once, so the branch always runs.
                syncMode = 1;
                if (syncMode == 1) {
                    try {
                        URL url = new URL("http://updates.example/csm/app_update/version.txt");
                        versionBuilder = new StringBuilder();
                        // This network read runs on the UI thread, which the permitAll policy set
                        // in onCreate allows.
                        BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));
                        while ((versionLine = br.readLine()) != null) {
                            versionBuilder.append(versionLine);
                            versionText = versionBuilder.toString();
                            remoteVersion = Integer.parseInt(versionText);

                        }
                        br.close();
                    } catch (IOException ez) {
                    }
                    // Any difference, higher or lower, starts UpdateApp, which receives the
                    // application context and this task's progress dialog.
                    if (remoteVersion != currentAppVersion) {
                        updateApp = new UpdateApp();
                        updateApp.setContext(getApplicationContext());
                        updateApp.progressDialog = pDialog_update;
                        updateApp.execute("http://updates.example/csm/app_update/dorcsm.apk");
                    } else {
                        pDialog_update.dismiss();
                        Toast.makeText(Home.this, "No Update Available", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                pDialog_update.dismiss();
                connectivityMessage2();
            }
        }
    }

    /**
     * Second step of the upload chain. It posts the stored name as email, plus the password, to
     * the credential check. On success 1 it re-imports the report database and starts UploadFile,
     * after a non-cancellable prompt if the server's app_version exceeds appVersion. Results 2, 3
     * and any others show their errors.
     */
    class GetRegistrationDetail extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("email", username));
            params.add(new BasicNameValuePair("password", password));

            final JSONObject json = jsonParser.makeHttpRequest(url_getRegistrationInfo, "POST",
                    params);
            // Handling is posted to the UI thread from here because it shows dialogs and starts
            // another task, which is why onPostExecute is empty.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (json != null) {
                            Log.d("Single Record Details", json.toString());
                            int success = json.getInt("success");
                            if (success == 1) {
                                int downloadedVersion = json.getInt("app_version");

                                if (appVersion < downloadedVersion) {
                                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Home.this);
                                    alertBuilder.setTitle("Alert!!!");
                                    alertBuilder.setCancelable(false);
                                    alertBuilder.setMessage("Your app version is less than the latest version of the app. Please update the app.");
                                    alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The prompt does not stop the upload: OK still
                                            // imports the database and uploads.
                                            importDBFromSdCard();
                                            new UploadFile().execute();
                                            dialog.dismiss();
                                        }

                                    });
                                    alertBuilder.show();
                                } else {
                                    importDBFromSdCard();
                                    new UploadFile().execute();
                                }
                            } else if (success == 2) {
                                Toast.makeText(getApplicationContext(), "Inactive Account", Toast.LENGTH_LONG).show();
                            } else if (success == 3) {
                                incorrect();
                            } else {
                                unregistered();
                            }
                        } else {

                            errorMessage = "No response from the server";
                            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String success) {
        }
    }

    /**
     * Last step of a pull. It fetches the event list and, on success, sets flag_synced to 1, the
     * only place in this class that does so, which unlocks the create and edit buttons.
     */
    class GetObservationList extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses the dialog that CheckConnectivity created and GetDetails showed, changing
            // only its text, so this task must run after both.
            pDialog.setMessage("Fetching Type and Events......");
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            boolean isFetched = false;

            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("sql", "Request"));

                JSONObject json = jsonParser.makeHttpRequest(url_cons, "GET",
                        params);

                if (json != null) {
                    Log.d("Single Record Details", json.toString());
                    int success = json.getInt("success");
                    if (success == 1) {
                        JSONArray jsonArray = json.getJSONArray("events");

                        // emptyEventList runs before any addEvents call. If a later element
                        // throws, the flag is not set and errorMessage carries the exception.
                        mDatabaseHandler.emptyEventList();//Empty the table before loading all the events

                        for (int i = 0; i<jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String events = jsonObject.getString("events");
                            EventsSpinnerModel eventsSpinnerModel = new EventsSpinnerModel();
                            eventsSpinnerModel.event = events;
                            mDatabaseHandler.addEvents(eventsSpinnerModel);//Add all the events to local database
                        }

                        isFetched = true;
                    } else {
                        errorMessage = json.getString("message");
                    }
                } else {
                    errorMessage = "No response from the server";
                }
            } catch (JSONException e) {
                errorMessage = "Error: "+e;
                e.printStackTrace();
            }
            return isFetched;
        }

        @Override
        protected void onPostExecute(Boolean isFetched) {
            if (isFetched) {
                pDialog.dismiss();
                // marking the data as synced
                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                preferencesEditor = preferences.edit();
                // The remove is committed before the put is applied, and the field is updated as
                // well so the in-memory copy matches.
                preferencesEditor.remove("flag_synced");
                preferencesEditor.commit();
                preferencesEditor.putInt("flag_synced", 1);
                syncedFlag = 1;
                preferencesEditor.apply();
                Toast.makeText(getApplicationContext(), "Sync Complete....", Toast.LENGTH_SHORT).show();
            } else {
                pDialog.dismiss();
                Toast.makeText(Home.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * First step of a pull. It posts the credentials and, on success 1, rebuilds five local tables
     * in order: districts, contracts, units, scopes and observation items. For each, it builds all
     * rows and then calls the matching empty method followed by an insert. On success it hands on
     * to GetObservationList with the progress dialog still open.
     */
    class GetDetails extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setMessage("Fetching Districts...");
            // CheckConnectivity created pDialog and already dismissed it, so it is shown again
            // here for the pull.
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            boolean isFetched = false;
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("username", username));
                params.add(new BasicNameValuePair("password", password));

                JSONObject json = jsonParser.makeHttpRequest(url_get_details, "POST",
                        params);

                if (json != null) {
                    Log.d("Single Record Details", json.toString());
                    int success = json.getInt("success");
                    if (success == 1) {
                        JSONArray district = json.getJSONArray("district");
                        if (district != null) {//Adding data into sqlite database
                            // All rows are built before emptyAbbrDistrict is called, so a JSON
                            // error inside this array stops the method before this table is
                            // touched. Tables handled earlier keep whatever their calls wrote if a
                            // later array fails.
                            ContentValues[] contentValues = new ContentValues[district.length()];
                            for (int i = 0; i < district.length(); i++) {
                                ContentValues contentValue;
                                JSONObject c = district.getJSONObject(i);
                                String district_name = c.getString("district_name").trim();//trim after removing whitespace from before and after whie getting data from json
                                // The JSON key dcode is stored in the district_abbr column.
                                String district_abbr = c.getString("dcode").trim();//trim after removing whitespace from before and after whie getting data from json
                                DistrictAbbrModel abbreviationsModel = new DistrictAbbrModel();
                                abbreviationsModel.district_name = district_name;
                                abbreviationsModel.district_abbr = district_abbr;

                                contentValue = new ContentValues();
                                contentValue.put("district_name", abbreviationsModel.district_name);
                                contentValue.put("district_abbr", abbreviationsModel.district_abbr);

                                contentValues[i] = contentValue;
                            }
                            mDatabaseHandler.emptyAbbrDistrict();
                            mDatabaseHandler.fastInsertAbbrDistrict(contentValues);
                        }

                        JSONArray contract = json.getJSONArray("contract");
                        if(contract != null){

                            ContentValues[] contentValues = new ContentValues[contract.length()];
                            for(int i=0;i<contract.length();i++){
                                ContentValues contentValue;
                                JSONObject c = contract.getJSONObject(i);
                                String scope_id = c.getString("scope_id").trim();
                                String contract_scope = c.getString("contract_scope").trim();
                                String contract_id = c.getString("contract_id").trim();
                                String contract_name = c.getString("contract_name").trim();
                                String description = c.getString("description").trim();
                                // The server's contract_year is stored as dyear.
                                String dyear = c.getString("contract_year").trim();
                                String dcode = c.getString("dcode").trim();

                                Contract_Model model_contract = new Contract_Model();
                                model_contract.scope_id=scope_id;
                                model_contract.contract_scope=contract_scope;
                                model_contract.contract_id=contract_id;
                                model_contract.contract_name=contract_name;
                                model_contract.description=description;
                                model_contract.dyear=dyear;
                                model_contract.dcode= dcode;

                                contentValue = new ContentValues();
                                contentValue.put("scope_id", model_contract.scope_id);
                                contentValue.put("contract_scope", model_contract.contract_scope);
                                contentValue.put("contract_id", model_contract.contract_id);
                                contentValue.put("contract_name", model_contract.contract_name);
                                contentValue.put("description",model_contract.description);
                                contentValue.put("dyear", model_contract.dyear);
                                contentValue.put("dcode", model_contract.dcode);

                                contentValues[i]=contentValue;
                            }
                            mDatabaseHandler.emptyContract();
                            mDatabaseHandler.fastInsertContract(contentValues);
                        }

                        //UNIT SYNCING STARTS
                        JSONArray unit = json.getJSONArray("unit");
                        if (unit != null) {//Adding data into sqlite database
                            ContentValues[] contentValues = new ContentValues[unit.length()];
                            for (int i = 0; i < unit.length(); i++) {
                                ContentValues contentValue;
                                JSONObject c = unit.getJSONObject(i);
                                // id is read as a number, so a non-numeric id fails the whole pull
                                // with a JSON error.
                                int id = c.getInt("id");
                                String unit_ = c.getString("unit").trim();//trim after removing whitespace from before and after whie getting data from json

                                UnitModel unitModel = new UnitModel();
                                unitModel.id = id;
                                unitModel.unit = unit_;

                                contentValue = new ContentValues();
                                contentValue.put("id", unitModel.id);
                                contentValue.put("unit", unitModel.unit);

                                contentValues[i] = contentValue;
                            }
                            mDatabaseHandler.emptyUnitTable();
                            mDatabaseHandler.fastInsertUnits(contentValues);
                        }
                        //UNIT SYNCING ENDS

                        //SCOPEIS SYNCING STARTS
                        JSONArray scopes = json.getJSONArray("scopes");
                        if(scopes != null){

                            ContentValues[] contentValues = new ContentValues[scopes.length()];
                            for(int i=0;i<scopes.length();i++){
                                ContentValues contentValue;
                                JSONObject c = scopes.getJSONObject(i);
                                int scope_id = c.getInt("scope_id");
                                String scope_name = c.getString("scope_name").trim();
                                String status = c.getString("status").trim();

                                ContractScopeModel model_scopes = new ContractScopeModel();
                                model_scopes.scope_id=scope_id;
                                model_scopes.scope_name=scope_name;
                                model_scopes.status=status;

                                contentValue = new ContentValues();
                                contentValue.put("scope_id", model_scopes.scope_id);
                                contentValue.put("scope_name", model_scopes.scope_name);
                                contentValue.put("status", model_scopes.status);

                                contentValues[i]=contentValue;
                            }
                            mDatabaseHandler.emptyScopesTable();
                            // Scopes and observation items go through the generic insertData with
                            // explicit column lists, unlike the dedicated insert methods above.
                            mDatabaseHandler.insertData(contentValues,"tbl_scopes",new String[]{"scope_id","scope_name","status"});
                        }
                        //SCOPEIS SYNCING ENDS

                        //OBSERVATION ITEMS SYNCING STARTS
                        JSONArray observation_items = json.getJSONArray("observation_items");
                        if(observation_items != null){

                            ContentValues[] contentValues = new ContentValues[observation_items.length()];
                            for(int i=0;i<observation_items.length();i++){
                                ContentValues contentValue;
                                JSONObject c = observation_items.getJSONObject(i);
                                int observation_id = c.getInt("observation_id");
                                String contract_id = c.getString("contract_id").trim();
                                // The JSON key observation_items maps to the column
                                // observation_item.
                                String observation_item = c.getString("observation_items").trim();

                                ObservationItemModel model_observation = new ObservationItemModel();
                                model_observation.observation_id=observation_id;
                                model_observation.contract_id=contract_id;
                                model_observation.observation_item=observation_item;

                                contentValue = new ContentValues();
                                contentValue.put("observation_id", model_observation.observation_id);
                                contentValue.put("contract_id", model_observation.contract_id);
                                contentValue.put("observation_item", model_observation.observation_item);

                                contentValues[i]=contentValue;
                            }

                            mDatabaseHandler.emptyObsItemTable();
                            mDatabaseHandler.insertData(contentValues,"tbl_observation_items",new String[]{"observation_id","contract_id","observation_item"});
                        }
                        //OBSERVATION ITEMS SYNCING ENDS

                        isFetched = true;
                    } else if (success == 2) {
                        // Result 2 carries the server's reason.
                        errorMessage = json.getString("message");
                    }
                } else {
                    errorMessage = "No response from the server";
                }
            } catch (JSONException e) {
                // The exception text reaches the user through the alert and the toast in
                // onPostExecute.
                errorMessage = "Error:"+e;
            }
            return isFetched;
        }

        @Override
        protected void onPostExecute(Boolean isFetched) {
            if (isFetched) {
                Toast.makeText(Home.this, "Districts fetched", Toast.LENGTH_SHORT).show();
                // pDialog stays open; GetObservationList changes its text and dismisses it.
                new GetObservationList().execute();
            } else {
                pDialog.dismiss();
                AlertMessage(activityContext, "Sync Failed!", errorMessage);
                Toast.makeText(Home.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Validates the credentials typed in the settings dialog. On success 1 it stores the name,
     * password and groups, and resets flag_synced when a different user replaces a stored one. On
     * any other result it removes the stored credentials and groups and shows the matching error.
     * Every path here dismisses the pDialog shown by CheckConnectivity5.
     */
    class GetUserDetail extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("email", username));
            params.add(new BasicNameValuePair("password", password));

            final JSONObject json = jsonParser.makeHttpRequest(url_getRegistrationInfo, "POST",params);
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (json != null) {
                            Log.d("Single Record Details", json.toString());
                            int success = json.getInt("success");
                            // Read before the success test, so a reply without app_version lands
                            // in the JSONException handler with nothing stored.
                            serverAppVersion = json.getInt("app_version");
                            // groups is optional; without it, the last value of userGroups is
                            // written.
                            if(json.has("groups")){
                                userGroups = json.getString("groups");
                            }
                            if (success == 1) {
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                preferencesEditor = preferences.edit();
                                preferencesEditor.putString("username",username);
                                preferencesEditor.putString("password",password);

                                // Example: when a stored user A is replaced by user B, the flag
                                // drops to 0 and B must pull again before creating forms. A first
                                // setup with no previous name keeps the flag as it is.
                                if(!previousUsername.equals("")) {
                                    if(!previousUsername.equals(username)) {
                                        preferencesEditor.putInt("flag_synced", 0);
                                        syncedFlag = 0;
                                    }
                                }
                                preferencesEditor.putString("groups",userGroups);
                                preferencesEditor.apply();

                                pDialog.dismiss();
                                Toast.makeText(getApplicationContext(),"User Details set successfully",Toast.LENGTH_LONG).show();
                            }
                            else if (success == 2) {
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                preferencesEditor = preferences.edit();
                                preferencesEditor.remove("username");
                                preferencesEditor.remove("password");
                                preferencesEditor.remove("groups");
                                // The Set handler already removed the pair; this also clears
                                // groups.
                                preferencesEditor.commit();

                                pDialog.dismiss();
                                Toast.makeText(getApplicationContext(), "Inactive Account", Toast.LENGTH_LONG).show();
                            }
                            else if (success == 3) {
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                preferencesEditor = preferences.edit();
                                preferencesEditor.remove("username");
                                preferencesEditor.remove("password");
                                preferencesEditor.remove("groups");
                                preferencesEditor.commit();

                                pDialog.dismiss();
                                incorrect();
                            }
                            else {
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                preferencesEditor = preferences.edit();
                                preferencesEditor.remove("username");
                                preferencesEditor.remove("password");
                                preferencesEditor.remove("groups");
                                preferencesEditor.commit();

                                pDialog.dismiss();
                                unregistered();
                            }
                        } else {

                            errorMessage = "No response from the server";
                            pDialog.dismiss();
                            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        pDialog.dismiss();
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String success) {
            // Runs after doInBackground returns. The UI runnable was queued before that, so it has
            // normally set serverAppVersion by this point. A larger server value only shows a
            // warning.
            if (appVersion < serverAppVersion) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Home.this);
                alertBuilder.setTitle("Alert!!!");
                alertBuilder.setMessage("Your app version is less than the latest version of the app. Please update the app.");
                alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                alertBuilder.show();
            }
        }
    }

    /**
     * Connectivity check for the settings dialog. It shows Checking User and probes the network
     * the same way as CheckConnectivity4. It then starts GetUserDetail, which dismisses the
     * dialog, or dismisses the dialog itself and reports no connection.
     */
    class CheckConnectivity5 extends AsyncTask<String, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Home.this);
            pDialog.setMessage("Checking User.....");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        private void connectivityMessage2() {
            AlertDialog.Builder connectionCheckAlertBuilder = new AlertDialog.Builder(Home.this);
            connectionCheckAlertBuilder.setTitle("Error!!!");
            connectionCheckAlertBuilder.setMessage("No Internet Connection!!");
            connectionCheckAlertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }

            });

            connectionCheckAlertBuilder.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean isConnected = false;
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] activeNetworks = connMgr.getAllNetworkInfo();

            for (NetworkInfo ni : activeNetworks) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if (ni != null && ni.isConnected()) {
                        try {
                            URL url = new URL("http://www.google.com.np");
                            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                            urlc.setConnectTimeout(10000);
                            urlc.connect();
                            if (urlc.getResponseCode() == 200) {
                                return true;
                            }
                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (isOnline()) {
                            return true;
                        }
                    }
                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (ni != null && ni.isConnected()) {
                        try {
                            URL url = new URL("http://www.google.com.np");
                            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                            urlc.setConnectTimeout(10000);
                            urlc.connect();
                            if (urlc.getResponseCode() == 200) {
                                return true;
                            }
                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (isOnline()) {
                            return true;
                        }
                    }
            }

            return isConnected;
        }

        @Override
        protected void onPostExecute(Boolean isConnected) {
            super.onPostExecute(isConnected);
            if (isConnected) {
                // syncMode is overwritten with 1 here. The pull path sets 2 again before its own
                // check, so this value does not reach it.
                syncMode = 1;
                if (syncMode == 1) {
                    new GetUserDetail().execute();
                }
            } else {
                pDialog.dismiss();
                connectivityMessage2();
            }
        }
    }

    /**
     * Connectivity check shared by upload and pull. Its own progress dialog is dismissed once the
     * probe ends, then syncMode chooses GetRegistrationDetail for 1 or GetDetails for 2. Any other
     * value continues nothing.
     */
    class CheckConnectivity extends AsyncTask<String, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Home.this);
            pDialog.setMessage("Checking Internet Connection.....");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        private void connectivityMessage2() {
            AlertDialog.Builder connectionCheckAlertBuilder = new AlertDialog.Builder(Home.this);
            connectionCheckAlertBuilder.setTitle("Error!!!");
            connectionCheckAlertBuilder.setMessage("No Internet Connection!!");
            connectionCheckAlertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }

            });

            connectionCheckAlertBuilder.show();
        }

        /**
         * Same probe as in the other connectivity tasks: for each connected WIFI or MOBILE
         * network, HTTP first and ping second.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            boolean isConnected = false;
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] activeNetworks = connMgr.getAllNetworkInfo();

            for (NetworkInfo ni : activeNetworks) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if (ni != null && ni.isConnected()) {
                        try {
                            URL url = new URL("http://www.google.com.np");
                            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                            urlc.setConnectTimeout(10000);
                            urlc.connect();
                            if (urlc.getResponseCode() == 200) {
                                return true;
                            }
                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (isOnline()) {
                            return true;
                        }
                    }
                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (ni != null && ni.isConnected()) {
                        try {
                            URL url = new URL("http://www.google.com.np");
                            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                            urlc.setConnectTimeout(10000);
                            urlc.connect();
                            if (urlc.getResponseCode() == 200) {
                                return true;
                            }
                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (isOnline()) {
                            return true;
                        }
                    }
            }

            return isConnected;
        }

        @Override
        protected void onPostExecute(Boolean isConnected) {
            super.onPostExecute(isConnected);
            if (isConnected) {
                // Dismissed before either branch. GetDetails shows it again, and
                // GetRegistrationDetail leaves it closed.
                pDialog.dismiss();
                if (syncMode == 1) {
                    // Credentials are reloaded from preferences so the upload authenticates with
                    // the saved pair rather than whatever was last typed into the settings dialog.
                    preferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    username = preferences.getString("username","");
                    password = preferences.getString("password","");
                    new GetRegistrationDetail().execute();
                }
                if (syncMode == 2) {
                    new GetDetails().execute();
                }
            } else {
                pDialog.dismiss();
                connectivityMessage2();
            }
        }
    }
}
