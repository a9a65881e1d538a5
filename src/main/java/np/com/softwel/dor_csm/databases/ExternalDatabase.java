/*
 * Keeps a device-local SQLite store of construction inspection records: one initial_details header
 * row per form, plus construction observations, recorded events and file entries tied to it by
 * form_id and, for the child rows, a uuid. A caller builds the helper and may call createDataBase
 * or importDBFromAsset to put the database file in place. It then uses the add, update, remove,
 * empty and get methods, most of which open a connection through the helper and close it before
 * returning. Several get methods clear and refill a list field on the instance and return that
 * same object, so a later call can empty a list the caller still holds. onCreate builds four
 * tables; onUpgrade drops those four and rebuilds them, discarding their rows.
 */
package np.com.softwel.dor_csm.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import np.com.softwel.dor_csm.models.Construction_Observation_Model;
import np.com.softwel.dor_csm.models.Construction_type_Model;
import np.com.softwel.dor_csm.models.DistrictAbbrModel;
import np.com.softwel.dor_csm.models.EventsRecordingModel;
import np.com.softwel.dor_csm.models.File_Model;
import np.com.softwel.dor_csm.models.Initial_details_Model;
import np.com.softwel.dor_csm.models.UserDetailModel;

/**
 * One instance owns the cached connection that SQLiteOpenHelper hands out, so every method here
 * shares it; most methods close it at the end, and the next get*Database call reopens it.
 */
public class ExternalDatabase extends SQLiteOpenHelper {
    /**
     * Kept only so importDBFromAsset can reach the app's assets.
     */
    private final Context myContext;

    // Database Name
    private static final String KEY_DATABASE_NAME = "dor_csm_ex.db";

    //Update Version after modification
    private static final int KEY_DATABASE_VERSION = 1;

    // Tables Name

    private static final String TABLE_USER_DETAIL = "user_detail"; //save user details when create acount
    private static final String TABLE_INITIAL_DETAILS = "initial_details"; //save initial details(user,district, contract type)
    private static final String TABLE_CONSTRUCTION_OBSERVATION_DETAIL = "construction_observation_detail"; //save constructition details (observation of construction)
    /**
     * onCreate and onUpgrade handle only initial_details, construction_observation_detail,
     * event_recording and file. The methods that touch the other tables name them by literal
     * string and rely on those tables already being in the database file.
     */
    private static final String TABLE_CONSTRUCTION_TYPE = "construction_type"; //save construction type
    private static final String TABLE_CONTRACT = "contract"; //save contract details
    private static final String TABLE_FILE = "file"; //save image file and audio file
    private static final String TABLE_EVENT_RECORDING = "event_recording"; //event recording detail
    private static final String TABLE_EVENTS = "events"; //list of all events
    private static final String TABLE_ABBR_DISTRICT = "abbr_district"; //district short code

    //for tagging purpose
    private static final String KEY_LOG = "created";


    /**
     * Built once when the class loads, from the string form of the data directory plus the package
     * folder and file name. checkDataBase prefixes it with a further "/data/" before opening.
     */
    private static String CURRENT_DB_PATH = Environment.getDataDirectory() + "/np.com.softwel.dor_csm/databases/" + KEY_DATABASE_NAME;

    //create array list from database
    private ArrayList<File_Model> fileList = new ArrayList<>();
    /**
     * These lists are the objects the get methods hand back, not copies. A caller keeping one sees
     * it cleared or refilled on the next call of any method that uses the same field.
     */
    private ArrayList<Construction_type_Model> constructionTypeList = new ArrayList<>();
    private ArrayList<Initial_details_Model> initialDetailsList = new ArrayList<>();
    private ArrayList<Construction_Observation_Model> constructionObsList = new ArrayList<>();
    private ArrayList<DistrictAbbrModel> districtList = new ArrayList<>();
    private ArrayList<Construction_Observation_Model> observationList = new ArrayList<>();
    private ArrayList<EventsRecordingModel> eventRecordingList = new ArrayList<>();



    /**
     * SQLiteOpenHelper does not open or create anything here; the file is opened or created on the
     * first getReadableDatabase or getWritableDatabase call.
     */
    public ExternalDatabase(Context context) {
        super(context, KEY_DATABASE_NAME, null, KEY_DATABASE_VERSION);
        this.myContext = context;
        Log.d(KEY_LOG, "created");
    }

    /**
     * Deletes dor_csm_ex.db before any connection exists. The next get*Database call therefore
     * creates an empty database at the given version and runs onCreate, not onUpgrade.
     */
    public ExternalDatabase(Context context, int version) {
        super(context, KEY_DATABASE_NAME, null, version);
        context.deleteDatabase(KEY_DATABASE_NAME);
        this.myContext = context;
        Log.d(KEY_LOG, "created");
    }

    /**
     * Check if the database already exists.
     *
     * @return true if it exists, false if it doesn't
     */
    public boolean checkDataBase() {

        // Stays null unless the read-only open succeeds, and that null is the whole answer
        // returned.
        SQLiteDatabase checkDB = null;

        try {
            // The path is "/data/" followed by CURRENT_DB_PATH, which differs from the literal
            // path importDBFromAsset writes to.
            String myPath = "/data/" + CURRENT_DB_PATH;
            // Opening read-only means the check never creates a file. A missing or unreadable file
            // raises SQLiteException, which is swallowed and leads to false.
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            // database does't exist yet.
        }
        if (checkDB != null) {
            // The probe connection is closed at once, so only the helper's own connection is left
            // for later calls.
            checkDB.close();
        }
        return checkDB != null;
    }

    /**
     * Copies the database from the local assets-folder into the app's
     * databases folder. This is done by transferring ByteStream.
     * */
    public boolean importDBFromAsset() {
        try {
            // Fixed absolute target; the file is written here whether or not the helper has
            // already opened a database at its own location.
            String outFileName ="/data/data/np.com.softwel.dor_csm/databases/"+ KEY_DATABASE_NAME;
            // Reads the asset named like the database file. If the asset does not exist, the
            // exception goes to the catch and the method returns false.
            InputStream myInput = myContext.getAssets().open(KEY_DATABASE_NAME);
            // Open your local db as the input stream
            FileOutputStream myOutput = new FileOutputStream(outFileName);
            // transfer bytes from the inputfile to the
            // outputfile
            byte[] buffer = new byte[1024];
            // Holds the count of bytes the last read returned, which is at most 1024.
            int length;
            // read returns -1 at end of stream, which ends the loop. Example: a 2500-byte asset is
            // written as 1024, 1024 and then 452 bytes.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            // Close the streams
            myOutput.flush();
            // FileOutputStream truncates an existing file on open, so a successful copy fully
            // replaces any previous file at that path.
            myOutput.close();
            myInput.close();
            return true;
        } catch (Exception e) {
            // Any failure, such as a missing asset or an unwritable folder, comes back as false
            // without a stack trace.
            return false;
        }
    }

    /**
     * Creates the database on the system if it doesn't exist yet.
     * */
    public void createDataBase() {
        // Uses the same probe as checkDataBase, so the answer depends on the path that probe
        // builds.
        boolean dbExist = checkDataBase();
        if (!dbExist) {
            // The return value is dropped. Asking for a connection is what makes SQLiteOpenHelper
            // create the file and run onCreate, and the helper keeps the connection cached.
            this.getReadableDatabase();
        }

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Applies only on Android 9 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // With write-ahead logging off, committed writes go straight into the main database
            // file instead of a separate -wal file.
            db.disableWriteAheadLogging();
        }
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        // Each statement uses IF NOT EXISTS, so this also runs without error on a database file
        // that already holds these tables, for example one copied from assets.
        try {

            // create table database
            String CREATE_INITIAL_DETAILS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_INITIAL_DETAILS
                    + " ("
                    + "ini_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", date VARCHAR"
                    + ", form_id VARCHAR"
                    + ", district VARCHAR"
                    + ", contract_scope VARCHAR"
                    + ", contract_id VARCHAR"
                    + ", contract_name VARCHAR"
                    + ", dyear VARCHAR"
                    + ", email VARCHAR"
                    + ", istestdata BOOLEAN"
                    + ");";

            // SQLite ignores the "(50)" size on REAL, so these columns simply get REAL affinity
            // and store doubles.
            String CREATE_CONSTRUCTION_OBSERVATION = "CREATE TABLE IF NOT EXISTS " + TABLE_CONSTRUCTION_OBSERVATION_DETAIL
                    + " ("
                    + "cons_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", uuid VARCHAR"
                    + ", form_id VARCHAR"
                    + ", contract_id VARCHAR"
                    + ", scope_id VARCHAR"
                    + ", date VARCHAR"
                    + ", construction_type VARCHAR"
                    + ", other_construction_type VARCHAR"
                    + ", location VARCHAR"
                    + ", observation_notes VARCHAR"
                    + ", quality_rating VARCHAR"
                    + ", point_latitude REAL (50)"
                    + ", point_longitude REAL (50)"
                    + ", altitude REAL (50)"
                    + ", quantity VARCHAR"
                    + ", unit VARCHAR"
                    + ");";

            // Events carry latitude, longitude and elevation here, while observations use
            // point_latitude, point_longitude and altitude; the add and get methods map model
            // fields onto these differing names.
            String CREATE_EVENT_RECORDING = "CREATE TABLE IF NOT EXISTS " + TABLE_EVENT_RECORDING
                    + " ("
                    + "event_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", uuid VARCHAR"
                    + ", contract_id VARCHAR"
                    + ", form_id VARCHAR"
                    + ", date VARCHAR"
                    + ", latitude REAL (50)"
                    + ", longitude REAL (50)"
                    + ", elevation REAL (50)"
                    + ", events VARCHAR"
                    + ", remarks VARCHAR"
                    + ", observations VARCHAR"
                    + ", msg_priority VARCHAR"
                    + ");";

            // One table holds both image and audio entries; file_type tells them apart, and
            // getImage filters on it.
            String CREATE_FILE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_FILE
                    + " ("
                    + "file_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", uuid VARCHAR"
                    + ", form_id VARCHAR"
                    + ", file_name VARCHAR"
                    + ", file_note VARCHAR"
                    + ", file_type VARCHAR"
                    + ");";


            //execute query
            db.execSQL(CREATE_INITIAL_DETAILS_TABLE);
            // The statements run in order. If one throws, the later tables are not created, and
            // the catch only prints the error, so the helper goes on with a partial schema.
            db.execSQL(CREATE_CONSTRUCTION_OBSERVATION);
            db.execSQL(CREATE_EVENT_RECORDING);
            db.execSQL(CREATE_FILE_TABLE);

        } catch (Exception error) {
            // Errors are printed, not rethrown, so opening the helper does not fail because of a
            // schema error.
            error.printStackTrace();
        }

    }

    /**
     * Runs when the stored version is lower than the requested one, for example through the second
     * constructor with a higher number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONSTRUCTION_OBSERVATION_DETAIL);
        // The drop order does not matter because no foreign keys are declared between these
        // tables.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENT_RECORDING);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FILE);
        // After this the four tables are empty. Any other tables in the file keep their rows.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_INITIAL_DETAILS);

        // Create tables again
        onCreate(db);
    }

    //delete from database abbr_district
    public void emptyAbbrDistrict() {
        // Like the other empty methods, it prints and swallows any error, such as a missing table,
        // so callers get no signal of failure.
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            database.execSQL("delete from abbr_district");
            // Deleting the table's row in sqlite_sequence resets its AUTOINCREMENT counter, so the
            // next inserted row gets id 1 again, not one past the old maximum.
            database.execSQL("delete from sqlite_sequence where name='abbr_district'");

            database.close();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    //delete from database user_detail
    public void emptyAccountDetail() {
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            database.execSQL("delete from user_detail");
            database.close();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    //delete from database construction_observation_detail
    public void emptyConsObrDe() {
        // After this, getConstructionObs and getObservationList return empty lists until new rows
        // are added.
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            database.execSQL("delete from construction_observation_detail");
            database.close();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    //delete from database event_recording
    public void emptyEvent() {
        // Once the table is empty, getEventRecordingCount returns false.
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            database.execSQL("delete from event_recording");
            database.close();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    //delete from database events
    public void emptyEventList() {
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            database.execSQL("delete from events");
            database.close();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    //delete from database file
    public void emptyFile() {
        // Removes every file row regardless of form_id or type. The media files named in those
        // rows are not touched here.
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            database.execSQL("delete from file");
            database.close();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    //delete from database initial_details
    public void emptyInitialDetail() {
        // Clears all header rows; the child tables keyed by form_id are not cleared with them.
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            database.execSQL("delete from initial_details");
            database.close();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    //delete from database construction_type
    public void emptyObservationList() {
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            database.execSQL("delete from construction_type");
            database.close();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    //delete from database contract_id
    public void emptyRoadCode() {
        // Follows the same pattern as emptyAbbrDistrict, including the sqlite_sequence reset for
        // the contract_id table.
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            database.execSQL("delete from contract_id");
            database.execSQL("delete from sqlite_sequence where name='contract_id'");
            database.close();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Drops seven tables by literal name, none of them among the four that onCreate builds. IF
     * EXISTS lets it run repeatedly without error. Unlike most methods here, it leaves the cached
     * connection open.
     */
    public void dropTableIfExists() {
        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL("DROP TABLE IF EXISTS abbr_district");
        database.execSQL("DROP TABLE IF EXISTS construction_type");
        database.execSQL("DROP TABLE IF EXISTS events");
        database.execSQL("DROP TABLE IF EXISTS contract_id");
        database.execSQL("DROP TABLE IF EXISTS user_detail");
        database.execSQL("DROP TABLE IF EXISTS abbr_highway");
        database.execSQL("DROP TABLE IF EXISTS map_data");
    }

    //Check if the table has rows for the form
    public boolean getRowCount(String table_name, String form_id) {
        // The result is collapsed to a yes/no answer; the actual count is not returned.
        long totalCount;
        // table_name is concatenated into the SQL text while form_id is bound. The name must
        // therefore be a real table that has a form_id column, or the query throws.
        String query = "SELECT COUNT (*) FROM " + table_name + " WHERE form_id=?";
        SQLiteDatabase database = this.getReadableDatabase();
        // longForQuery reads the first column of the single result row. Example: three rows with
        // that form_id give 3, so the method returns true; none gives 0 and false.
        totalCount = DatabaseUtils.longForQuery(database, query, new String[]{form_id});
        database.close();
        return totalCount > 0;
    }

    //Check if event_recording has rows
    public boolean getEventRecordingCount() {
        long totalCount;
        // Counts the whole table regardless of form, so one event from any form is enough for
        // true.
        String query = "SELECT COUNT (*) FROM event_recording";
        SQLiteDatabase database = this.getReadableDatabase();
        totalCount = DatabaseUtils.longForQuery(database, query, null);
        database.close();
        return totalCount > 0;
    }

    //add information in construction_observation_detail
    public boolean addConstructionDetails(Construction_Observation_Model model){
        // cons_id is left out so SQLite assigns it through AUTOINCREMENT.
        ContentValues values = new ContentValues();

        SQLiteDatabase database = this.getWritableDatabase();
        values.put("date", model.date);
        values.put("uuid", model.uuid);
        values.put("form_id", model.form_id);
        values.put("construction_type", model.const_type);
        values.put("other_construction_type", model.other_construction_type);
        values.put("location", model.location);
        values.put("observation_notes", model.observation_notes);
        values.put("quality_rating", model.quality_rating);
        values.put("quantity", model.quantity);
        values.put("unit", model.unit);
        values.put("point_latitude", model.point_latitude);
        values.put("point_longitude", model.point_longitude);
        // The model's elevation field is stored in the altitude column, and getConstructionObs
        // maps it back the same way.
        values.put("altitude", model.elevation);
        values.put("contract_id", model.contract_id);
        values.put("scope_id", model.scope_id);
        // insert returns the new rowid, or -1 on failure. AUTOINCREMENT ids start at 1, so a
        // successful insert always gives a value above 0.
        long status = database.insert(TABLE_CONSTRUCTION_OBSERVATION_DETAIL, null, values);
        database.close();
        return status > 0;
    }

    //add information in initial_details and return if data was added
    public boolean addInitialDetails(Initial_details_Model model) {
        // The same success test applies: a rowid above 0 means the header row was saved.
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("dyear", model.dyear);
        values.put("contract_scope", model.contract_scope);
        values.put("contract_id", model.contract_id);
        values.put("date", model.date);
        values.put("form_id", model.form_id);
        values.put("contract_name", model.contract_name);
        // The email column is filled from the model's username field.
        values.put("email", model.username);
        values.put("district", model.district);
        // The Boolean is bound as 1 or 0 in SQLite. getInitialDetail turns it back into a boolean
        // by testing for a value above 0.
        values.put("istestdata", model.istestdata);

        long status = database.insert(TABLE_INITIAL_DETAILS, null, values);
        database.close();
        return status > 0;
    }

    //add information in event_recording
    public void addEventRecords(EventsRecordingModel model){
        // The insert result is ignored, so the caller cannot tell whether the event row was saved.
        ContentValues values = new ContentValues();


        SQLiteDatabase database = this.getWritableDatabase();
        values.put("contract_id", model.contract_id);
        values.put("latitude", model.latitude);
        values.put("longitude", model.longitude);
        values.put("elevation", model.elevation);
        values.put("events", model.event);
        values.put("remarks", model.remarks);
        values.put("observations", model.observations);
        values.put("msg_priority", model.msg_priority);
        values.put("form_id", model.form_id);
        values.put("date", model.date);
        values.put("uuid", model.uuid);
        // A failed insert returns -1 without throwing, so a failure here passes silently.
        database.insert(TABLE_EVENT_RECORDING, null, values);
        database.close();
    }

    //add information in file
    public void addImage(File_Model model) {
        // Stores one entry per call with no duplicate check; the same file_name can appear in
        // several rows.
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("form_id", model.form_id);
        values.put("file_name", model.file_name);
        values.put("file_note", model.file_note);
        values.put("file_type", model.file_type);
        values.put("uuid", model.uuid);

        database.insert(TABLE_FILE, null, values);
        database.close(); // Closing database connection
    }

    //add information in user_detail
    public void addUserDetail(UserDetailModel model) {
        ContentValues values = new ContentValues();

        // The target table is not one that onCreate builds, so this insert relies on user_detail
        // already being present in the database file.
        SQLiteDatabase database = this.getWritableDatabase();

        values.put("username", model.username);
        values.put("password", model.password);

        database.insert(TABLE_USER_DETAIL, null, values);
        database.close();
    }

    /**
     * Overwrites the listed columns of the row matching cons_id. The date and scope_id columns are
     * not in the update set, so they keep their original values.
     */
    public void updateConstructionObservation(Construction_Observation_Model model) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("construction_type", model.const_type);
        values.put("other_construction_type", model.other_construction_type);
        values.put("location", model.location);
        values.put("observation_notes", model.observation_notes);
        values.put("quality_rating", model.quality_rating);
        values.put("point_latitude", model.point_latitude);
        values.put("point_longitude", model.point_longitude);
        values.put("altitude", model.elevation);
        values.put("form_id", model.form_id);
        values.put("contract_id", model.contract_id);
        values.put("uuid", model.uuid);
        values.put("quantity", model.quantity);
        values.put("unit", model.unit);
        // cons_id is concatenated into the WHERE text as a number. If no row has that id, nothing
        // changes and no error is reported.
        database.update(TABLE_CONSTRUCTION_OBSERVATION_DETAIL, values, "cons_id" + "=" + model.cons_id, null);
        database.close();
    }

    //update description of audio
    public boolean updateDescription(File_Model model){
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("file_note", model.file_note);
        // Returns true only when a row with that file_id was found and updated.
        int status = database.update(TABLE_FILE, values, "file_id" + "=" + model.id, null);
        database.close();
        return status > 0;
    }

    public void updateEmail(Initial_details_Model model) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Mirrors addInitialDetails: the email column is written from the model's username field.
        // The update count is kept but never returned.
        values.put("email", model.username);
        int status = database.update(TABLE_INITIAL_DETAILS, values, "ini_id" + "=" + model.id, null);
        database.close();
    }

    //update image file name
    public boolean updateImage(File_Model model) {
        // The row is chosen by the model's numeric id.
        String where = "file_id" + "=" + model.id;
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("file_name", model.file_name);

        //check if we have data to update
        if (!model.file_note.equals("")) {
            values.put("file_note", model.file_note);
        }

        int status = database.update(TABLE_FILE, values, where, null);
        database.close();
        return status > 0;
    }

    public void updateInitialDetail(Initial_details_Model model) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("contract_id", model.contract_id);
        values.put("date", model.date);
        values.put("form_id", model.form_id);
        values.put("district", model.district);
        values.put("contract_name", model.contract_name);

        // The header row is chosen by ini_id. dyear, contract_scope, email and istestdata are not
        // part of this update and keep their values.
        int status = database.update(TABLE_INITIAL_DETAILS, values, "ini_id" + "=" + model.id, null);
        database.close();
    }

    /**
     * Unlike the other updateImage, this one picks rows by their current file name, not by id.
     */
    public boolean updateImage(File_Model model, String imgName) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("file_name", model.file_name);
        // Every row whose file_name equals imgName is renamed, so several rows can change at once.
        // String.valueOf turns a null imgName into the text "null", which is then matched
        // literally.
        long status = database.update(TABLE_FILE, values, "file_name=?", new String[]{String.valueOf(imgName)});
        database.close(); // Closing database connection
        return status > 0;
    }

    public boolean removeEvent(String form_id) {
        // Stays 0 if the delete throws, so any failure returns false.
        long status = 0;
        try {
            String where = "form_id=?";
            String[] args = {form_id};
            SQLiteDatabase database = this.getWritableDatabase();
            // delete returns the number of rows removed. Example: three events for the form give
            // 3, so the method returns true.
            status = database.delete(TABLE_EVENT_RECORDING, where, args);
        } catch (Exception error) {
            error.printStackTrace();
        }
        // getWritableDatabase returns the helper's cached connection, so this closes the same
        // connection used for the delete. It also runs after a caught failure.
        this.getWritableDatabase().close();
        return status > 0;
    }

    public boolean removeFile(String form_id) {
        int status = 0;
        try {
            String where = "form_id=?";
            String[] args = {form_id};
            SQLiteDatabase database = this.getWritableDatabase();
            // Removes every file row of the form. Files on disk are left as they are.
            status = database.delete(TABLE_FILE, where, args);
        } catch (Exception error) {
            error.printStackTrace();
        }
        this.getWritableDatabase().close();
        return status > 0;
    }

    //remove image from internal sqlite database
    public boolean removeImage(String fileId) {
        int status = 0;
        try {
            String where = "file_id=?";
            String[] args = {fileId};
            SQLiteDatabase database = this.getWritableDatabase();
            // fileId is bound as text against the integer file_id column. SQLite's type affinity
            // still matches a numeric string such as "12".
            status = database.delete(TABLE_FILE, where, args);
        } catch (Exception error) {
            error.printStackTrace();
        }

        this.getWritableDatabase().close();
        return status > 0;
    }

    public boolean removeObservation(String form_id) {
        long status = 0;
        try {
            String where = "form_id=?";
            String[] args = {form_id};
            SQLiteDatabase database = this.getWritableDatabase();
            // Deletes all observations of the form but leaves its header row and its files in
            // place.
            status = database.delete(TABLE_CONSTRUCTION_OBSERVATION_DETAIL, where, args);
        } catch (Exception error) {
            error.printStackTrace();
        }
        this.getWritableDatabase().close();
        return status > 0;
    }

    //get all district names from abbr_district
    public ArrayList<DistrictAbbrModel> getAllDistrict() {

        // Clears the shared field first, so a list returned earlier by this method empties too.
        districtList.clear();
        SQLiteDatabase database = this.getWritableDatabase();
        // Only district_name is selected, so each model has just that field set, in ascending
        // alphabetical order.
        Cursor cursor = database.rawQuery("SELECT district_name FROM abbr_district ORDER BY district_name ASC", null);

        // The count check and the moveToFirst check both only guard the empty case; with zero rows
        // the list comes back empty.
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    DistrictAbbrModel model = new DistrictAbbrModel();
                    model.district_name = cursor.getString(cursor.getColumnIndex("district_name"));
                    districtList.add(model);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return districtList;
    }

    //select data from event recording
    public ArrayList<EventsRecordingModel> getEventObsList() {
        // Newest event first, because event_id only grows with each insert.
        eventRecordingList.clear();
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM event_recording ORDER BY event_id DESC", null);

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    EventsRecordingModel model = new EventsRecordingModel();
                    // Only id, contract_id, event, form_id, date and uuid are filled. Coordinates,
                    // remarks, observations and priority stay at the model's defaults.
                    model.id = cursor.getInt(cursor.getColumnIndex("event_id"));
                    model.contract_id = cursor.getString(cursor.getColumnIndex("contract_id"));
                    model.event = cursor.getString(cursor.getColumnIndex("events"));
                    model.form_id = cursor.getString(cursor.getColumnIndex("form_id"));
                    model.date = cursor.getString(cursor.getColumnIndex("date"));
                    model.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                    eventRecordingList.add(model);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return eventRecordingList;
    }

    //get file information from database(for edit or remove button)
    public ArrayList<File_Model> getFileList(String form_id) {
        // Assigns a new list instead of clearing the old one, so the list returned by an earlier
        // call is not emptied. getImage, however, clears whichever list this field holds at that
        // point.
        fileList = new ArrayList<>();
        SQLiteDatabase database = this.getWritableDatabase();
        // Select All Query
        Cursor cursor = database.rawQuery("SELECT * FROM file where form_id=?" +
                        " ORDER BY file_id DESC",
                new String[]{String.valueOf(form_id)});
        // An unknown form_id gives an empty list, not null.
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    File_Model model = new File_Model();
                    model.id = cursor.getInt(cursor.getColumnIndex("file_id"));
                    model.form_id = cursor.getString(cursor.getColumnIndex("form_id"));
                    model.file_name = cursor.getString(cursor.getColumnIndex("file_name"));
                    model.file_note = cursor.getString(cursor.getColumnIndex("file_note"));
                    model.file_type = cursor.getString(cursor.getColumnIndex("file_type"));
                    model.uuid = cursor.getString(cursor.getColumnIndex("uuid"));

                    fileList.add(model);

                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        database.close();
        return fileList;
    }

    //get files of the given type from the internal database
    public ArrayList<File_Model> getImage(String type) {

        fileList.clear();
        SQLiteDatabase database = this.getWritableDatabase();
        // Selects by file_type across all forms, newest first.
        Cursor cursor = database.rawQuery("SELECT * FROM file where file_type=?" +
                " ORDER BY file_id DESC", new String[]{String.valueOf(type)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {

                    File_Model model = new File_Model();
                    model.id = cursor.getInt(cursor.getColumnIndex("file_id"));
                    model.form_id = cursor.getString(cursor.getColumnIndex("form_id"));
                    model.file_name = cursor.getString(cursor.getColumnIndex("file_name"));
                    model.file_note = cursor.getString(cursor.getColumnIndex("file_note"));
                    model.file_type = cursor.getString(cursor.getColumnIndex("file_type"));
                    model.uuid = cursor.getString(cursor.getColumnIndex("uuid"));

                    fileList.add(model);

                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        database.close();
        return fileList;
    }

    /**
     * Returns only the file names, in a new list per call, so the result is not shared with any
     * field.
     */
    public ArrayList<String> getFile(String form_id) {
        ArrayList<String> fileList1 = new ArrayList<>();
        SQLiteDatabase database = this.getWritableDatabase();
        // Select All Query
        Cursor cursor = database.rawQuery("SELECT * FROM file where form_id=?" +
                        " ORDER BY file_id DESC",
                new String[]{String.valueOf(form_id)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    // Names come in descending file_id order, the same order getFileList uses.
                    fileList1.add(cursor.getString(cursor.getColumnIndex("file_name")));

                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        database.close();
        return fileList1;
    }

    public ArrayList<Initial_details_Model> getInitialDetail() {
        // getInitialDetail_id clears this same field too, so calling either method empties the
        // list the other returned.
        initialDetailsList.clear();
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM initial_details ORDER BY ini_id DESC", null);

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    Initial_details_Model model = new Initial_details_Model();
                    model.id = cursor.getInt(cursor.getColumnIndex("ini_id"));
                    model.form_id = cursor.getString(cursor.getColumnIndex("form_id"));
                    model.date = cursor.getString(cursor.getColumnIndex("date"));
                    model.district = cursor.getString(cursor.getColumnIndex("district"));
                    model.contract_scope = cursor.getString(cursor.getColumnIndex("contract_scope"));
                    model.dyear = cursor.getString(cursor.getColumnIndex("dyear"));
                    model.contract_id = cursor.getString(cursor.getColumnIndex("contract_id"));
                    model.contract_name = cursor.getString(cursor.getColumnIndex("contract_name"));
                    // Turns the stored 1/0 back into a boolean. The email column is not read into
                    // the model.
                    model.istestdata = cursor.getInt(cursor.getColumnIndex("istestdata")) > 0;

                    initialDetailsList.add(model);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return initialDetailsList;
    }

    /**
     * Fills only the id of each header row, newest first; every other field stays at its default.
     */
    public ArrayList<Initial_details_Model> getInitialDetail_id() {
        initialDetailsList.clear();
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM initial_details ORDER BY ini_id DESC", null);

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    Initial_details_Model model = new Initial_details_Model();
                    model.id = cursor.getInt(cursor.getColumnIndex("ini_id"));
                    initialDetailsList.add(model);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return initialDetailsList;
    }

    //get the construction observations of a form
    public ArrayList<Construction_Observation_Model> getConstructionObs(String formId){
        constructionObsList.clear();
        SQLiteDatabase database = this.getWritableDatabase();
        // formId is bound; String.valueOf turns a null formId into the text "null".
        Cursor cursor = database.rawQuery("SELECT * FROM construction_observation_detail WHERE form_id=?" + " ORDER BY cons_id DESC", new String[]{String.valueOf(formId)});

        if(cursor.getCount()!=0)
        {
            if(cursor.moveToFirst())
            {
                do {
                    Construction_Observation_Model model = new Construction_Observation_Model();
                    // contract_id is not read back here, unlike in getObservationList.
                    model.scope_id = cursor.getString(cursor.getColumnIndex("scope_id"));
                    model.cons_id = cursor.getInt(cursor.getColumnIndex("cons_id"));
                    model.const_type = cursor.getString(cursor.getColumnIndex("construction_type"));
                    model.other_construction_type = cursor.getString(cursor.getColumnIndex("other_construction_type"));
                    model.location  = cursor.getString(cursor.getColumnIndex("location"));
                    model.observation_notes  = cursor.getString(cursor.getColumnIndex("observation_notes"));
                    model.quality_rating  = cursor.getString(cursor.getColumnIndex("quality_rating"));
                    model.point_latitude = cursor.getDouble(cursor.getColumnIndex("point_latitude"));
                    model.point_longitude = cursor.getDouble(cursor.getColumnIndex("point_longitude"));
                    // The altitude column is read back into elevation, matching how
                    // addConstructionDetails stored it.
                    model.elevation = cursor.getDouble(cursor.getColumnIndex("altitude"));
                    model.form_id = cursor.getString(cursor.getColumnIndex("form_id"));
                    model.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                    model.quantity = cursor.getString(cursor.getColumnIndex("quantity"));
                    model.unit = cursor.getString(cursor.getColumnIndex("unit"));

                    model.date = cursor.getString(cursor.getColumnIndex("date"));
                    constructionObsList.add(model);
                }while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return constructionObsList;
    }

    /**
     * Returns the observations of every form, newest first, with only identity, type, contract and
     * date fields filled.
     */
    public ArrayList<Construction_Observation_Model> getObservationList() {
        observationList.clear();
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM construction_observation_detail ORDER BY cons_id DESC", null);

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    Construction_Observation_Model model = new Construction_Observation_Model();
                    model.cons_id = cursor.getInt(cursor.getColumnIndex("cons_id"));
                    model.form_id = cursor.getString(cursor.getColumnIndex("form_id"));
                    model.const_type = cursor.getString(cursor.getColumnIndex("construction_type"));
                    model.other_construction_type = cursor.getString(cursor.getColumnIndex("other_construction_type"));
                    model.contract_id = cursor.getString(cursor.getColumnIndex("contract_id"));
                    model.date = cursor.getString(cursor.getColumnIndex("date"));
                    model.uuid = cursor.getString(cursor.getColumnIndex("uuid"));

                    observationList.add(model);

                } while (cursor.moveToNext());
            }
        }

        cursor.close();

        database.close();

        return observationList;
    }

    //get data from initialDetails table and pass into contentvalues
    public ContentValues getInitialDetailContent(SQLiteDatabase database){
        // All rows are written into this single ContentValues, so each row overwrites the keys of
        // the previous one.
        ContentValues cv = new ContentValues();
        // Rows come in descending ini_id order, so the values left at the end are those of the
        // oldest row. Example: ids 5, 3 and 1 leave the values of row 1. An empty table gives an
        // empty ContentValues.
        Cursor cursor = database.rawQuery("SELECT * FROM initial_details ORDER BY ini_id DESC", null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    cv.put("ini_id", cursor.getInt(cursor.getColumnIndex("ini_id")));
                    cv.put("contract_id", cursor.getString(cursor.getColumnIndex("contract_id")));
                    cv.put("dyear", cursor.getString(cursor.getColumnIndex("dyear")));
                    cv.put("date", cursor.getString(cursor.getColumnIndex("date")));
                    // observer_name and designation are read only from a table that has them.
                    if (cursor.getColumnIndex("observer_name") >= 0)
                        cv.put("observer_name", cursor.getString(cursor.getColumnIndex("observer_name")));
                    if (cursor.getColumnIndex("designation") >= 0)
                        cv.put("designation", cursor.getString(cursor.getColumnIndex("designation")));
                    cv.put("form_id", cursor.getString(cursor.getColumnIndex("form_id")));
                    cv.put("contract_name", cursor.getString(cursor.getColumnIndex("contract_name")));
                    cv.put("district", cursor.getString(cursor.getColumnIndex("district")));
                    // Stored as a Boolean in the ContentValues, unlike the 1/0 integer it came
                    // from.
                    cv.put("istestdata", cursor.getInt(cursor.getColumnIndex("istestdata")) > 0);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        // Closes the connection the caller passed in, so the caller must not use that database
        // object after this call.
        database.close();
        return cv;
    }
}
