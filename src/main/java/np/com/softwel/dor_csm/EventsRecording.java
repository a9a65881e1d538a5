/*
 * Runs a single road-event entry form. The user picks an event from a list loaded from the
 * internal database, fills in coordinates from a live GPS dialog, adds remarks, observations and a
 * priority, and can attach up to four photos and one video. One formId, built from the stored
 * device id and the current time, links the event record, the image rows and the video row in the
 * external database. Each save, capture or delete writes to that database and then copies the
 * whole database file into the export folder for dbName. Photos return through onActivityResult.
 * Videos are recorded by Video_Record and appear in the grid when onResume reloads the video list.
 */
package np.com.softwel.dor_csm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import np.com.softwel.dor_csm.databases.ExternalDatabase;
import np.com.softwel.dor_csm.databases.InternalDatabase;
import np.com.softwel.dor_csm.models.EventsRecordingModel;
import np.com.softwel.dor_csm.models.EventsSpinnerModel;
import np.com.softwel.dor_csm.models.File_Model;

public class EventsRecording extends CommonActivity {

	//Constants
	private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1;
	private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000;

	//Variables for Image Capturing
	static Uri fileUri;
	/**
	 * imageRequestCode is the request code used by open(), and onActivityResult only treats a
	 * result as a photo when it matches; imageResult becomes 1 after a stored photo and 0
	 * otherwise.
	 */
	int imageRequestCode = 1, imageResult;
	final Context context = this;	
	/**
	 * Toggles between 0 and 1 to implement the press-twice-to-leave behaviour in onBackPressed.
	 */
	int backPressCount = 0;


	//UI Views
	TextView latitudeView, longitudeView, accuracyView, altitudeView, imageHeader, videoHeader;
	EditText imageCaption;
	ImageView imageView, videoView;
	GridView imageGrid, videoGrid;
	Button saveButton, latLongButton;

	//Other variables
	String formId, uuid, dbName, date, contractId, status, timeStamp, direction;
	String videoName, videoPath;
	File_Model myImage;
	File imageDir;
	/**
	 * Number of rows the image grid needs, computed in getImageData; the grid's touch listener
	 * reads it to decide who handles scrolling.
	 */
	double i_rows = 0;
	String district = "";
	/**
	 * Replaced by open() with the name of the photo about to be taken; the image adapter skips
	 * decoding any row whose name equals this default.
	 */
	String imageFileName = "no_image.jpg";
	File storageDir1 = Environment.getExternalStorageDirectory();
	ImageAdapter adapter;
	VideoAdapter vadapter;
	Long date_form;

	//ArrayList
	ArrayList<String> un_array_temp = new ArrayList<String>();
	ArrayList<String> tempname_array = new ArrayList<String>();
	ArrayList<String> spare_array = new ArrayList<>();
	ArrayList<String> eventList = new ArrayList<>();
	/**
	 * Rows for the current formId only: list_model holds images and list_model2 holds videos. The
	 * adapters read straight from these lists, and the refresh tasks clear and refill them.
	 */
	public  ArrayList<File_Model> list_model = new ArrayList<File_Model>();
	public  ArrayList<File_Model> list_model2 = new ArrayList<File_Model>();

	//GPS Variables
	protected LocationManager locationManager;
	LocationListener locationListener;

	//Shared Preferences
	SharedPreferences sharedpref;

	//Form Specific
	Spinner spinner;
	EditText remarksEditText, observationsEditText, latitudeEditText, longitudeEditText, elevationEditText;
	EditText otherEventEditText;
	String imei;
	RadioGroup priorityGroup;
	RadioButton priorityButton;

	//Databases
	ExternalDatabase db;
	InternalDatabase idb;

	EventsRecordingModel events_recording_model;

	//form validation
	private boolean checkValidation() {
		boolean flag = true;

		if (!Validation.getSelectedItemPosition(spinner)) {
			Toast toast= Toast.makeText(context,"Please select an event.",Toast.LENGTH_SHORT); 
			toast.show();
			flag = false;
		}

		// When "Other" is selected, the free-text event field becomes mandatory.
		if (spinner.getSelectedItem().toString().equals("Other")) {
			if (!Validation.hasText(otherEventEditText)) { flag = false; }
		}

		// Both fields start as "0" in onCreate, so "0" in both means no location was set; only
		// that pair is rejected, e.g. latitude 27.7 with longitude 0 passes this check.
		if (latitudeEditText.getText().toString().trim().equals("0") && longitudeEditText.getText().toString().trim().equals("0")) {
			Toast toast_lat_long= Toast.makeText(context,"Co-ordinates cannot be 0 (zero).",Toast.LENGTH_SHORT); 
			toast_lat_long.show();
			flag = false;
		}

		if (!Validation.hasText(latitudeEditText)) { flag = false; }
		if (!Validation.hasText(longitudeEditText)) { flag = false; }
		if (!Validation.hasText(remarksEditText)) { flag = false; }
		if (!Validation.hasText(observationsEditText)) { flag = false; }

		if (!Validation.getCheckedRadioButtonId(priorityGroup)) {
			Toast toast_rd= Toast.makeText(context,"Please choose your Message Priority.",Toast.LENGTH_SHORT); 
			toast_rd.show();
			flag = false;
		}

		return flag;
	}  

	//export database; tells whether the copy was written
	final boolean exportDB() {

		// Makes sure the export_path+dbName folder exists before the copy; the return value is
		// ignored, so an existing folder is fine.
		File f = new File(export_path+dbName);
		f.mkdirs();

		// The source is the app's database file "dor_csm_ex.db". The copy is named after dbName
		// inside its own folder, e.g. dbName "abc" gives export_path+"abc/abc.db". Each call
		// rewrites that copy in full.
		String currentDBPath=context.getDatabasePath(ex_db_name).getPath();
		String backupDBPath=dbName+".db";
		File currentDB= new File(currentDBPath);
		File backupDB= new File(export_path+dbName+"/", backupDBPath);
		try (FileChannel src=new FileInputStream(currentDB).getChannel();
			FileChannel dst=new FileOutputStream(backupDB).getChannel()) {
			// Transfers src.size() bytes from position 0, so the export is a byte-for-byte
			// snapshot of the database at this moment.
			dst.transferFrom(src, 0, src.size());

		} catch (IOException e) {
			// Copy failures are printed and returned as false, so saveEventRecording reports
			// "Not saved!!!" instead of "Saved".
			e.printStackTrace();
			return false;
		}
		return true;

	}

	/**
	 * Clears eventList first so repeated calls do not duplicate entries, then fills it with the
	 * event names from the internal database in their returned order and binds it to the spinner.
	 */
	private void loadEvents() {
		eventList.clear(); 
		idb = new InternalDatabase(getApplicationContext());
		ArrayList<EventsSpinnerModel> complaint = idb.geteventList();
		if(complaint.size()>0){	
			for(int i =0;i<complaint.size();i++){
				String newMsg = complaint.get(i).getEvent();
				eventList.add(newMsg);
			}
		}
		ArrayAdapter<String> complaintAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, eventList);
		complaintAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(complaintAdapter);		 
	}

	/**
	 * Called once from onCreate before any capture or save. Example: imei "abc" at 1500000000000
	 * ms gives "abc_1500000000000". Every image, video and event row written by this screen
	 * carries this id.
	 */
	public void createFormId() {
		Calendar calendar = Calendar.getInstance();
		date_form = calendar.getTimeInMillis();
		String date_toString = Long.toString(date_form);

		formId = imei+"_"+date_toString;
	}
	
	//For GPS Latitude and Longitude
	public void forGPS() {

		// The dialog's text views are stored in fields so that MyLocationListener can write each
		// new fix into them while the dialog is open.
		LayoutInflater li = LayoutInflater.from(context);
		final View promptsView = li.inflate(R.layout.activity_location_service, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(promptsView);

		latitudeView = (TextView) promptsView
				.findViewById(R.id.editText);
		longitudeView = (TextView) promptsView
				.findViewById(R.id.editText1);
		accuracyView = (TextView) promptsView
				.findViewById(R.id.editText2);
		altitudeView = (TextView) promptsView
				.findViewById(R.id.editText3);

		alertDialogBuilder
		.setCancelable(false)
		.setPositiveButton("Set",
				new DialogInterface.OnClickListener() {
			// "Set" copies the latitude, longitude and altitude shown at that moment into the
			// form; accuracy is only displayed and never copied.
			public void onClick(DialogInterface dialog,int id) {
				stopLocationUpdates();
				String latitude = latitudeView.getText().toString();
				latitudeEditText.setText(latitude);

				String longitude = longitudeView.getText().toString();
				longitudeEditText.setText(longitude);

				String altitude = altitudeView.getText().toString();
				elevationEditText.setText(altitude);
			}
		})
		.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				stopLocationUpdates();
				dialog.cancel();
			}
		});



		AlertDialog alertDialog = alertDialogBuilder.create();


		alertDialog.show();

		// Location updates are requested after the dialog is shown, so its fields stay at their
		// layout defaults until the first fix arrives; "Set", "Cancel" and onDestroy remove them.
		locationmanager();

	}

	void stopLocationUpdates() {
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
			locationListener = null;
		}
	}
	
	public void getImageData(){
		// Reads every "Image" row and keeps those whose form id equals this form's formId. It only
		// appends, so callers must clear list_model first, as refreshImagesTask does.
		ArrayList<File_Model> imageFiles = db.getImage("Image");
		for (int i = 0; i < imageFiles.size(); i++) {

			int id = imageFiles.get(i).getId();
			String form_id = imageFiles.get(i).getForm_id();
			String file_name = imageFiles.get(i).getFile_name();
			String file_note = imageFiles.get(i).getFile_note();
			String file_type = imageFiles.get(i).getFile_type();
			String uuid = imageFiles.get(i).getUuid();
			if (form_id.equals(formId)) {
				File_Model mm = new File_Model();
				mm.setId(id);
				mm.setForm_id(form_id);
				mm.setFile_name(file_name);
				mm.setFile_note(file_note);
				mm.setFile_type(file_type);
				mm.setUuid(uuid);
				list_model.add(mm);
			}
		}
		// Expands the grid and sets the down arrow when there are images; an empty result leaves
		// visibility as it was.
		if(list_model.size()>0){
			imageGrid.setVisibility(View.VISIBLE); 
			imageHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);
		}
		// A fresh adapter replaces the one from onCreate on each reload.
		adapter = new ImageAdapter(EventsRecording.this);
		imageGrid.setAdapter(adapter);

		double h = imageGrid.getCount();
		double l = imageGrid.getNumColumns();
		// Rows are rounded up: e.g. 3 images in 2 columns gives ceil(1.5) = 2 rows.
		i_rows =  Math.ceil(h/l);

	}
	
	public void getVideoData(){
		// Same filtering as getImageData but for "Video" rows into list_model2; the existing
		// vadapter is reattached rather than rebuilt.
		ArrayList<File_Model> videoFiles = db.getImage("Video");
		for (int i = 0; i < videoFiles.size(); i++) {

			int id = videoFiles.get(i).getId();
			String form_id = videoFiles.get(i).getForm_id();
			String file_name = videoFiles.get(i).getFile_name();
			String file_note = videoFiles.get(i).getFile_note();
			String file_type = videoFiles.get(i).getFile_type();
			String uuid = videoFiles.get(i).getUuid();
			if (form_id.equals(formId)) {
				File_Model mm = new File_Model();
				mm.setId(id);
				mm.setForm_id(form_id);
				mm.setFile_name(file_name);
				mm.setFile_note(file_note);
				mm.setFile_type(file_type);
				mm.setUuid(uuid);
				list_model2.add(mm);
			}
		}
		if(list_model2.size()>0){
			videoGrid.setVisibility(View.VISIBLE); 
		}

		videoGrid.setAdapter(vadapter);

	}

	//locationmanager
	public void locationmanager() {	

		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Updates are requested only when fine or coarse location permission is already granted.
		// Otherwise nothing is requested and the dialog shows no readings.
		if (ContextCompat.checkSelfPermission(EventsRecording.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(EventsRecording.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			locationListener = new MyLocationListener();
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER,
					MINIMUM_TIME_BETWEEN_UPDATES,
					MINIMUM_DISTANCE_CHANGE_FOR_UPDATES,
					locationListener
					);
		}

	}

	/**
	 * Each GPS fix overwrites the four dialog fields, so "Set" always takes the latest reading.
	 */
	private class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {

			String latitude = Double.toString(location.getLatitude());
			String longitude = Double.toString(location.getLongitude());
			String accuracy = Double.toString(location.getAccuracy())+" m";
			double alt = location.getAltitude();
			// Rounds altitude to at most two decimals and parses it back, e.g. 1234.5678 becomes
			// "1234.57" and then 1234.57.
			DecimalFormat df = new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US));
			String s = df.format(alt);
			double doubleVal = Double.parseDouble(s);
			String altitude = Double.toString(doubleVal);

			// Latitude, longitude and accuracy are made non-editable once a fix arrives; altitude
			// stays enabled.
			latitudeView.setEnabled(false);
			accuracyView.setEnabled(false);
			longitudeView.setEnabled(false);

			latitudeView.setText(latitude);
			longitudeView.setText(longitude);
			accuracyView.setText(accuracy);
			altitudeView.setText(altitude);

		}

		@Override
		public void onProviderDisabled(String provider) {
			// Shown every time the GPS provider is turned off; the OK button only closes the
			// alert.
			AlertDialog.Builder alert = new AlertDialog.Builder(EventsRecording.this);
			alert.setTitle("Alert!");
			alert.setIcon(android.R.drawable.ic_dialog_alert);
			alert.setCancelable(false);
			alert.setMessage("Please enable your location--\n> Go to Settings\n> Location Services\n> Enable (Access to my location) and (Use GPS satellites)."); 
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alert.show();
		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status,
				Bundle extras) {

		}

	}

	//Image Capture
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful result for the camera request is processed; a cancelled capture or any
		// other request resets imageResult and clears the caption.
		if (resultCode == RESULT_OK && requestCode == imageRequestCode) {

			Bitmap bitmap = null;

			try {
				// Loads the full image the camera wrote to fileUri, then scales it with scalePhoto
				// and orients it with setImageOrientation before writing it out.
				Bitmap raw_thumbnail = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(),fileUri);
				bitmap = scalePhoto(raw_thumbnail);

				// Rebuilds the same imei_timeStamp.jpg name that open() gave the camera, so the
				// processed JPEG (quality 78) replaces the camera's original file in imageDir.
				File imgFile = new File(imageDir, imei+"_"+timeStamp+".jpg");

				ByteArrayOutputStream out = new ByteArrayOutputStream();
				bitmap = setImageOrientation(imgFile, bitmap);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 78, out);

				// The result is ignored; FileOutputStream creates or truncates the file either
				// way.
				boolean created = imgFile.createNewFile();

				try (FileOutputStream fo = new FileOutputStream(imgFile)) {
					fo.write(out.toByteArray());
				}

				imageResult = 1;
				String caption = imageCaption.getText().toString().trim();
				db = new ExternalDatabase(getApplicationContext());
				myImage = new File_Model();
				// Stores the name set in open() so the adapter can find the file under
				// export_path+dbName; the caption typed before capture becomes the note.
				myImage.file_name = imageFileName;
				myImage.file_note = caption;
				myImage.file_type = "Image";
				myImage.form_id = formId;
				myImage.uuid = this.uuid;
				db.addImage(myImage);
				// Exported after the insert so that the copied database already contains the new
				// image row.
				exportDB();


				runOnUiThread(refreshImagesTask);


			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(context, "Image not saved!!!", Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(context, "Image not saved!!!", Toast.LENGTH_SHORT).show();
			}

			// The caption is cleared whether or not the file and row were written; a failure is
			// told by a toast.
			imageCaption.setText("");

		} else {
			imageResult = 0;
			imageCaption.setText("");
		}
	}

	@Override
	public void onBackPressed() {
		// The first press arms the exit and shows a toast. The second press moves the task to the
		// background instead of finishing the activity, then disarms. The armed state has no
		// timeout.
		if(backPressCount == 0){
			Toast toast= Toast.makeText(this,"Press Again to Exit",Toast.LENGTH_LONG); 
			toast.show();
			backPressCount = 1;
		} else if (backPressCount ==1){


			moveTaskToBack(true);
			backPressCount=0;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_events_recording);

		db = new ExternalDatabase(getApplicationContext());
		idb = new InternalDatabase(getApplicationContext());

		sharedpref = PreferenceManager.getDefaultSharedPreferences(this);
		// Device id read from preference key "imie"; it prefixes formId and every media file name,
		// and is empty if never stored.
		imei = sharedpref.getString("imie", "");

		Intent rec = getIntent();

		// Context passed in by the launching screen; any missing extra is null. dbName selects the
		// export folder and the name of the database copy.
		dbName = rec.getStringExtra("dbname");
		date = rec.getStringExtra("date");
		direction = rec.getStringExtra("direction");
		contractId = rec.getStringExtra("contract_id");
		status =  rec.getStringExtra("status");
		uuid = rec.getStringExtra("uuid");
		district  = rec.getStringExtra("district");

		spinner = (Spinner) findViewById(R.id.events);
		saveButton = (Button) findViewById(R.id.save);
		latLongButton = (Button) findViewById(R.id.latlong);
		otherEventEditText = (EditText) findViewById(R.id.et_other);
		latitudeEditText = (EditText) findViewById(R.id.latitude);
		// The "0" defaults are what checkValidation treats as "no location set"; they also keep
		// parseDouble in saveEventRecording working for elevation when the dialog is never used.
		latitudeEditText.setText("0");
		longitudeEditText = (EditText) findViewById(R.id.longitude);
		longitudeEditText.setText("0");
		elevationEditText = (EditText) findViewById(R.id.elevation);
		elevationEditText.setText("0");
		remarksEditText = (EditText) findViewById(R.id.remarks);
		observationsEditText= (EditText) findViewById(R.id.observations);
		priorityGroup = (RadioGroup) findViewById(R.id.radioGroup);
		imageHeader = (TextView) findViewById(R.id.tv_image);
		// Tapping the header collapses or expands the image grid and flips the arrow icon to
		// match.
		imageHeader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (imageGrid.getVisibility() == View.VISIBLE) {

					imageGrid.setVisibility(View.GONE);
					imageHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_up_float, 0); 

				} else {

					imageGrid.setVisibility(View.VISIBLE);
					imageHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0); 

				}
			}
		}); 
		videoHeader = (TextView) findViewById(R.id.tv_video);
		imageCaption = (EditText) findViewById(R.id.et_img_caption);
		imageView = (ImageView) findViewById(R.id.iv_image);
		videoView = (ImageView) findViewById(R.id.iv_video);

		imageGrid = (GridView) findViewById(R.id.gv_image);
		videoGrid = (GridView) findViewById(R.id.gv_video);

		// Created before any data is loaded; the refresh tasks later fill the lists these adapters
		// read.
		adapter = new ImageAdapter(context);
		vadapter = new VideoAdapter(context);

		loadEvents();
		//Dropdown click methods
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {

				// Leaving "Other" disables and empties the free-text field, so stale text cannot
				// be saved with another event.
				if (spinner.getSelectedItem().toString().equals("Other")) {
					otherEventEditText.setEnabled(true);			
				} else {
					otherEventEditText.setEnabled(false);				
					otherEventEditText.setText("");
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (checkValidation()) {
					saveEventRecording();
				}
			}
		});
		// formId must exist before the capture, video and save handlers can run, since they all
		// use it.
		createFormId();
		
		latLongButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				forGPS();
			}
		});

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At most four images per form: the camera is opened only while fewer than four
				// are listed.
				if(list_model.size() == 4){
					Toast.makeText(EventsRecording.this, "The maximum limit has reached.",  Toast.LENGTH_SHORT).show();
				} else {
					open();
				}
			}
		});
		
		videoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only one video per form is allowed.
				if(list_model2.size() == 1){
					Toast.makeText(EventsRecording.this, "The maximum limit has reached.",  Toast.LENGTH_SHORT).show();
				} else {

					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
					// This local timestamp names the video; the field timeStamp used for photos is
					// left untouched.
					String timeStamp = dateFormat.format(new Date());

					File storageDir = new File(export_path+dbName);
					if (!storageDir.exists()) {
						storageDir.mkdirs();
					}

					videoPath = storageDir1+"/DOR_CSM/"+dbName+"/"+imei+"_"+timeStamp+".mp4";
					videoName = imei+"_"+timeStamp+".mp4";

					// Video_Record receives the full target path, the bare file name and formId;
					// the resulting row is read back by refreshVideosTask in onResume.
					Intent i = new Intent(EventsRecording.this,Video_Record.class);

					i.putExtra("videoName", videoPath);
					i.putExtra("v_name", videoName);
					i.putExtra("form_id", formId);
					i.putExtra("dbname", dbName);
					i.putExtra("date", date);
					i.putExtra("status", status);
					i.putExtra("uuid", uuid);

					startActivity(i);
				}
			}
		});
				
		// Each edit re-runs the Validation text check on the field, in the same way
		// checkValidation does on save.
		latitudeEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {

				Validation.hasText(latitudeEditText);
			}
		});

		longitudeEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {

				Validation.hasText(longitudeEditText);
			}
		});

		remarksEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {

				Validation.hasText(remarksEditText);
			}
		});

		observationsEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {

				Validation.hasText(observationsEditText);
			}
		});		

		// This watcher is attached only if "Other" is already selected while onCreate runs;
		// selecting it later does not add one.
		if (spinner.getSelectedItem().toString().trim().equals("Other")) {

			otherEventEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {

					Validation.hasText(otherEventEditText);
				}
			});

		}

		imageGrid.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// With more than one row the grid asks its parent not to intercept touches so the
				// grid can scroll itself; returning false lets normal touch handling continue.
				if(i_rows>1){
					v.getParent().requestDisallowInterceptTouchEvent(true);
				} else {
					v.getParent().requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}
		});


		// Assigned here because onActivityResult and the image delete dialog post it; it clears
		// list_model before getImageData so that rows are not duplicated.
		refreshImagesTask = new Runnable() {

			public void run() {

				list_model.clear();
				getImageData();
				adapter.notifyDataSetChanged();
				imageGrid.invalidateViews();
				imageGrid.refreshDrawableState();


			}

		};
		
		// onResume runs this after onCreate has assigned it, so returning from Video_Record
		// reloads list_model2 from the database.
		refreshVideosTask = new Runnable() {

			public void run() {

				list_model2.clear();
				getVideoData();
				vadapter.notifyDataSetChanged();
				videoGrid.invalidateViews();
				videoGrid.refreshDrawableState();


			}

		};

	}

	
	
	@SuppressLint({ "NewApi", "NewApi", "NewApi" })
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection

		int id = item.getItemId();

		if (id == R.id.action_search) {
			// When no event_recording row exists yet for formId, leaving means discarding. After
			// confirmation, every file in export_path+dbName is deleted, including captured media
			// and the database copy, and then the folder. Once a record is saved, Home opens
			// directly with the form context.
			if(db.getRowCount("event_recording",formId) == false){
				android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(
						EventsRecording.this);

				alertDialogBuilder.setTitle("Alert!!!!");
				alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);


				alertDialogBuilder
				.setMessage("Are you sure you want to leave this page?\n\nNote: Any changes done will be discarded. The initial detail saved for this will also be deleted. Press CANCEL and SAVE to save changes otherwise press OK to continue.")

				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {

						File dir = new File(export_path+dbName);
						if (dir.isDirectory())
						{
							String[] children = dir.list();
							// Only direct children are deleted; dir.delete() then succeeds only
							// when the folder is empty, which decides which toast appears.
							for (int i = 0; i < children.length; i++)
							{
								new File(dir, children[i]).delete();
							}
						}

						// The directory is now empty so delete it
						if (dir.delete()) 
							Toast.makeText(EventsRecording.this,"Discarded Event deleted", Toast.LENGTH_SHORT).show();
						else 
							Toast.makeText(EventsRecording.this, "Could not delete discarded Event", Toast.LENGTH_SHORT).show();

						Intent intent = new Intent(getApplicationContext(), Home.class);
						startActivity(intent);
					}
				})

				.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

				android.app.AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();


			} else {
				Intent intent = new Intent(getApplicationContext(), Home.class);
				intent.putExtra("contract_id", contractId);
				intent.putExtra("dbname", dbName);
				intent.putExtra("direction", "event");
				intent.putExtra("date", date);
				intent.putExtra("status", status);
				intent.putExtra("uuid", uuid);
				startActivity(intent);
			}
			
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	//Refresh Task
	Runnable refreshImagesTask;
	Runnable refreshVideosTask;

	@Override
	protected void onResume() {
		super.onResume();
		// Needed because videos are recorded in another activity; returning here reloads the video
		// list from the database.
		runOnUiThread(refreshVideosTask);
	}

	@Override
	protected void onDestroy() {
		stopLocationUpdates();
		super.onDestroy();
	}

	//Method for image
	public void open() {

		// Creates the target file name from the current second, e.g. "abc_20240101_120000.jpg",
		// and records it in imageFileName and timeStamp for onActivityResult to reuse.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		timeStamp = dateFormat.format(new Date());

		imageDir = new File(export_path+dbName);
		if (!imageDir.exists()) {
			imageDir.mkdirs();
		}

		imageFileName = imei+"_"+timeStamp+".jpg";

		File imgFile = new File(imageDir, imei+"_"+timeStamp+".jpg");

		// Up to Lollipop the camera gets a plain file URI. Later versions get a FileProvider URI
		// with authority packageName+".provider", plus read and write grants so the camera app can
		// write the file.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
			fileUri = Uri.fromFile(imgFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		} else {
			fileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", imgFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}

		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

		// Ensure that there's a camera activity to handle the intent
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intent, imageRequestCode);
		}
	}

	//Saving methods
	public void saveEventRecording() {

		// Coordinates and elevation are parsed from the text fields as doubles.
		double latitude = Double.parseDouble(latitudeEditText.getText().toString());		
		double longitude = Double.parseDouble(longitudeEditText.getText().toString());
		double elevation = Double.parseDouble(elevationEditText.getText().toString());
		String event = spinner.getSelectedItem().toString();
		// For "Other", the typed event name is stored instead of the word "Other".
		if (event.equals("Other")) {
			event = otherEventEditText.getText().toString().trim();
		}
		String remarks = remarksEditText.getText().toString();
		String observations = observationsEditText.getText().toString();

		int selectedId =priorityGroup.getCheckedRadioButtonId();
		// Saving happens only when a priority is checked; checkValidation already requires one, so
		// this branch is normally taken.
		if(selectedId != -1){
			priorityButton = (RadioButton)findViewById(selectedId); //here we get selected RadioButton

			// The priority is stored as the checked button's label text, not its id.
			String msg_priority = priorityButton.getText().toString();  //here we get selected RadioButton's label


			db = new ExternalDatabase(getApplicationContext());
			events_recording_model = new EventsRecordingModel();
			events_recording_model.contract_id = contractId;
			events_recording_model.latitude = latitude;
			events_recording_model.longitude =longitude;
			events_recording_model.elevation = elevation;
			events_recording_model.event = event;
			events_recording_model.remarks = remarks;
			events_recording_model.observations = observations;
			events_recording_model.msg_priority = msg_priority;

			events_recording_model.form_id = formId;
			events_recording_model.date = date;
			events_recording_model.uuid = uuid;

			db.addEventRecords(events_recording_model);
			// The database copy is refreshed after the insert, then Home opens with formId and
			// direction "event"; a failed copy is shown as "Not saved!!!".
			Toast.makeText(this, exportDB() ? "Saved" : "Not saved!!!", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(getApplicationContext(), Home.class);
			intent.putExtra("form_id", formId);
			intent.putExtra("contract_id", contractId);
			intent.putExtra("dbname", dbName);
			intent.putExtra("direction", "event");
			intent.putExtra("date", date);
			intent.putExtra("uuid", uuid);
			startActivity(intent);

		} 
	}

	
	/**
	 * Grid adapter over list_model. Items and ids are just positions, and each cell shows a
	 * thumbnail plus the caption, with tap-to-delete.
	 */
	class ImageAdapter extends BaseAdapter {

		LayoutInflater inflater;
		ViewHolder holder;

		public ImageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list_model.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Standard holder pattern: a new cell is inflated only when no recycled view is
			// offered, and the holder is kept as the view tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gridview_single_layout, null);
				holder = new ViewHolder();

				holder.photoView = (ImageView) convertView.findViewById(R.id.photo);
				holder.captionView = (TextView) convertView.findViewById(R.id.tv_caption);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String note = list_model.get(position).getFile_note().trim();
			String image_name = list_model.get(position).getFile_name().trim();
			// Decodes the stored file from export_path+dbName at half resolution (inSampleSize 2,
			// e.g. 4000x3000 becomes 2000x1500); the placeholder name and failed decodes leave the
			// image view empty, and an empty note an empty caption, even in a recycled cell.
			holder.photoView.setImageDrawable(null);
			holder.captionView.setText("");
			if(!image_name.equals("no_image.jpg")){
				String fname = export_path+dbName+"/"+image_name;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				Bitmap photo = BitmapFactory.decodeFile(fname,options); 
				if(photo != null){
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 0, stream);
					BitmapDrawable draw = new BitmapDrawable(getResources(), photo);
					holder.photoView.setImageDrawable(draw);
				}	
			}
			if(!note.equals("")){
				holder.captionView.setText(note);
			}

			// Tapping a photo asks for confirmation. Here "Cancel" is the positive button and
			// "Delete" the negative one.
			holder.photoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {


					AlertDialog.Builder builder = new AlertDialog.Builder(EventsRecording.this);
					builder.setCancelable(true);
					builder.setTitle("Delete Record");
					builder.setMessage("Are you sure you want to Delete Record?");
					builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Reads the row by the captured position when the user confirms. It
							// then removes the database row and the file, re-exports the database
							// and reloads the grid.
							String id = String.valueOf(list_model.get(position).getId());
							String image_name = list_model.get(position).getFile_name();

							db.removeImage(id);	
							File file = new File(export_path+dbName+"/"+image_name);
							if (file.exists()) {
								file.delete();
							}
							exportDB();
							runOnUiThread(refreshImagesTask);
							Toast.makeText(getApplicationContext(), "Image Deleted",Toast.LENGTH_SHORT).show();

						}
					});
					builder.show();

				}
			} );


			return convertView;
		}



		private class ViewHolder {
			ImageView photoView;
			TextView captionView;
		}
	}

	
	/**
	 * Same cell layout as ImageAdapter but over list_model2, always showing the video icon instead
	 * of decoding a file.
	 */
	class VideoAdapter extends BaseAdapter {

		LayoutInflater inflater;
		ViewHolder holder;

		public VideoAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list_model2.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gridview_single_layout, null);
				holder = new ViewHolder();

				holder.photoView = (ImageView) convertView.findViewById(R.id.photo);
				holder.captionView = (TextView) convertView.findViewById(R.id.tv_caption);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String note = list_model2.get(position).getFile_note().trim();
			String image_name = list_model2.get(position).getFile_name().trim();
			// A fixed video icon, centred, stands in for a thumbnail.
			holder.photoView.setImageDrawable(getResources().getDrawable(R.drawable.video2));
			holder.photoView.setScaleType(ImageView.ScaleType.CENTER);
			holder.captionView.setText(note);

			holder.photoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {


					AlertDialog.Builder builder = new AlertDialog.Builder(EventsRecording.this);
					builder.setCancelable(true);
					builder.setTitle("Delete Record");
					builder.setMessage("Are you sure you want to Delete Record?");
					builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Deletes the video row and its .mp4 from export_path+dbName,
							// re-exports the database, then reloads list_model2 so the
							// single-video limit is freed.
							String id = String.valueOf(list_model2.get(position).getId());
							String image_name = list_model2.get(position).getFile_name();

							db.removeImage(id);	
							File file = new File(export_path+dbName+"/"+image_name);
							if (file.exists()) {
								file.delete();
							}
							exportDB();
							runOnUiThread(refreshVideosTask);
							Toast.makeText(getApplicationContext(), "Image Deleted",Toast.LENGTH_SHORT).show();

						}
					});
					builder.show();

				}
			} );


			return convertView;
		}



		private class ViewHolder {
			ImageView photoView;
			TextView captionView;
		}
	}

}
