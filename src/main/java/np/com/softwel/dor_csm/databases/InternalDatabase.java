/*
 * Keeps a local SQLite store of reference data and answers lookups against it. The data covers
 * districts and their abbreviations, contracts, scopes, units, events, observation items,
 * construction types and user details. Tables are refilled by an empty* method followed by a bulk
 * insert that runs in one transaction. Query methods then narrow contracts by district code
 * (dcode), scope id and dyear, and resolve names to ids and back. The add, empty and query methods
 * each open the database and close it before returning, while the bulk inserters leave it open.
 * Several readers fill and return one shared instance list, so a later call that uses the same
 * list clears what an earlier call returned.
 */
package np.com.softwel.dor_csm.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

import np.com.softwel.dor_csm.models.Construction_type_Model;
import np.com.softwel.dor_csm.models.Contract_Model;
import np.com.softwel.dor_csm.models.DistrictAbbrModel;
import np.com.softwel.dor_csm.models.EventsSpinnerModel;
import np.com.softwel.dor_csm.models.UserDetailModel;

/**
 * The database file and its tables are created on the first getWritableDatabase or
 * getReadableDatabase call, which runs onCreate; later opens compare the stored version with
 * KEY_DATABASE_VERSION.
 */
public class InternalDatabase extends SQLiteOpenHelper {

    /**
     * Table names are used by the CREATE, DROP, DELETE and SELECT strings below, so one constant
     * feeds every statement for its table; renaming one does not rename a table already present in
     * an installed database file.
     */
    private static final String TABLE_ABBR_DISTRICT = "abbr_district";
    private static final String TABLE_CONSTRUCTION_TYPE = "construction_type";
    private static final String TABLE_EVENTS = "events";
    private static final String TABLE_CONTRACT = "contract";
    private static final String TABLE_USER_DETAIL = "user_detail";
    private static final String TABLE_UNIT = "tbl_unit";
    private static final String TABLE_SCOPES = "tbl_scopes";
    private static final String TABLE_OBSERVATION_ITEMS = "tbl_observation_items";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that hold an older
     * file, and onUpgrade drops and recreates the tables, losing their rows.
     */
    private static final int KEY_DATABASE_VERSION = 1;
    private static final String KEY_DATABASE_NAME = "dor_csm_in.db";

    private final Context context;

    /**
     * Each of these lists is cleared and refilled by one or more readers and returned as is, so
     * callers get the same object back each time rather than a fresh copy.
     */
    private ArrayList<Construction_type_Model> constructionTypeList = new ArrayList<>();
    private ArrayList<Contract_Model> contractDetailList = new ArrayList<>();
    /**
     * Shared by getContractIdFromDyear, getContractNameFromDyear and getDcodeFromRoadCode; a call
     * to any of them empties the list an earlier one returned.
     */
    private ArrayList<Contract_Model> contractList = new ArrayList<>();
    /**
     * Shared by getAllDistrict, getAllDistrictWithContracts and getDistrictAbbr, with the same
     * clearing effect between those three.
     */
    private ArrayList<DistrictAbbrModel> districtList = new ArrayList<>();
    private ArrayList<DistrictAbbrModel> districtNameList = new ArrayList<>();
    private ArrayList<Contract_Model> roadCodeList = new ArrayList<>();
    private ArrayList<EventsSpinnerModel> eventList = new ArrayList<>();
    /**
     * Only getDyearFromScopeId fills this list, so its result is independent of the contract
     * lookups that use contractList.
     */
    private ArrayList<Contract_Model> dyearContractList = new ArrayList<>();

    public InternalDatabase(Context context) {
        // The null factory uses the default cursor factory.
        super(context, KEY_DATABASE_NAME, null, KEY_DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // AUTOINCREMENT makes SQLite keep a row for this table in sqlite_sequence, which
        // emptyAbbrDistrict deletes so ids restart from 1 after a refill.
        final String KEY_CREATE_DISTRICT_TABLE = "CREATE TABLE IF NOT EXISTS " +
                TABLE_ABBR_DISTRICT + " (id INTEGER PRIMARY KEY AUTOINCREMENT, district_name VARCHAR, " +
                "district_abbr VARCHAR);";

        // No primary key here; addConsType only sets type, so cons_id and scope_id stay null for
        // rows added that way.
        final String KEY_CREATE_CONSTRUCTION_TYPE_TABLE = "CREATE TABLE IF NOT EXISTS " +
                TABLE_CONSTRUCTION_TYPE + " (cons_id INTEGER, scope_id VARCHAR, type VARCHAR);";

        final String KEY_CREATE_EVENTS_TABLE = "CREATE TABLE IF NOT EXISTS " +
                TABLE_EVENTS + " (event_id INTEGER PRIMARY KEY AUTOINCREMENT, events VARCHAR);";

        // scope_id and dyear are stored as text here, while tbl_scopes declares scope_id INTEGER;
        // the join in getContractScopeWithContract relies on SQLite comparing the two across those
        // types.
        final String KEY_CREATE_CONTRACT_TABLE = "CREATE TABLE IF NOT EXISTS " +
                TABLE_CONTRACT + " (id INTEGER PRIMARY KEY AUTOINCREMENT, scope_id VARCHAR, contract_scope " +
                "VARCHAR, dcode VARCHAR, dyear VARCHAR, " +
                "contract_id VARCHAR, contract_name VARCHAR, description VARCHAR, latitude REAL, longitude REAL);";

        final String KEY_CREATE_USER_DETAIL_TABLE = "CREATE TABLE IF NOT EXISTS " +
                TABLE_USER_DETAIL + " (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "username VARCHAR, password VARCHAR, user_type VARCHAR);";

        // No AUTOINCREMENT on this table, so its id comes only from the bulk data bound in
        // fastInsertUnits.
        final String KEY_CREATE_UNIT_TABLE = "CREATE TABLE IF NOT EXISTS " +
                TABLE_UNIT + " (id INTEGER, unit VARCHAR);";

        final String KEY_CREATE_CONTRACT_SCOPES_TABLE = "CREATE TABLE IF NOT EXISTS " +
                TABLE_SCOPES + " (scope_id INTEGER, scope_name VARCHAR, " +
                "status VARCHAR);";
        final String KEY_CREATE_OBSERVATION_ITEMS_TABLE = "CREATE TABLE IF NOT EXISTS " +
                TABLE_OBSERVATION_ITEMS + " (observation_id INTEGER, contract_id VARCHAR, " +
                "observation_item VARCHAR);";

        // All CREATE statements share one try block, so if one fails the tables after it are not
        // created in this call; the error is only printed and logged.
        try {
            db.execSQL(KEY_CREATE_DISTRICT_TABLE);
            db.execSQL(KEY_CREATE_CONSTRUCTION_TYPE_TABLE);
            db.execSQL(KEY_CREATE_EVENTS_TABLE);
            db.execSQL(KEY_CREATE_CONTRACT_TABLE);
            db.execSQL(KEY_CREATE_USER_DETAIL_TABLE);
            db.execSQL(KEY_CREATE_UNIT_TABLE);
            db.execSQL(KEY_CREATE_CONTRACT_SCOPES_TABLE);
            db.execSQL(KEY_CREATE_OBSERVATION_ITEMS_TABLE);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("ID Exception", ex.toString());
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // tbl_unit is not in this drop list, so its rows survive an upgrade and the IF NOT EXISTS
        // in onCreate leaves that table untouched.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ABBR_DISTRICT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONSTRUCTION_TYPE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTRACT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_DETAIL);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCOPES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_OBSERVATION_ITEMS);

        // Recreates the dropped tables empty; they are filled again only by the refill methods.
        onCreate(db);
    }

    /**
     * Only the type column is written; the other two columns of construction_type are left null.
     */
    public void addConsType(Construction_type_Model item) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("type", item.type);

        db.insert(TABLE_CONSTRUCTION_TYPE, null, values);
        db.close();

    }

    /**
     * event_id is assigned by AUTOINCREMENT, so the caller's id on the model is ignored.
     */
    public void addEvents(EventsSpinnerModel item) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("events", item.event);

        db.insert(TABLE_EVENTS, null, values);
        db.close();
    }

    /**
     * user_type is not written and stays null for rows added here.
     */
    public void addUserDetail(UserDetailModel item) {

        ContentValues cv = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        cv.put("username", item.username);
        cv.put("password", item.password);
        db.insert(TABLE_USER_DETAIL, null, cv);
        db.close();
    }

    public void emptyAbbrDistrict() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_ABBR_DISTRICT);
            // Removing the sqlite_sequence row resets the AUTOINCREMENT counter, so the next
            // inserted district gets id 1 instead of continuing after the old maximum.
            db.execSQL("delete from sqlite_sequence where name='" + TABLE_ABBR_DISTRICT + "'");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * user_detail keeps its sqlite_sequence row, so new account rows continue numbering after the
     * highest id ever used.
     */
    public void emptyAccountDetail() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_USER_DETAIL);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void emptyContract() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_CONTRACT);
            // Resets the contract id counter so a fresh sync numbers contracts from 1; getDyear
            // orders by this id.
            db.execSQL("delete from sqlite_sequence where name='" + TABLE_CONTRACT + "'");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * event_id numbering is not reset here, so after clearing and re-adding, events get ids above
     * the previous highest.
     */
    public void emptyEventList() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_EVENTS);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void emptyObsItemTable() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_OBSERVATION_ITEMS);
            db.execSQL("delete from sqlite_sequence where name='" + TABLE_OBSERVATION_ITEMS + "'");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the construction_type table, which addConsType fills, not tbl_observation_items.
     */
    public void emptyObservationList() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_CONSTRUCTION_TYPE);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties tbl_scopes, which both getContractScope methods read.
     */
    public void emptyScopesTable() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_SCOPES);
            db.execSQL("delete from sqlite_sequence where name='" + TABLE_SCOPES + "'");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties tbl_unit before fastInsertUnits refills it; without this the new rows would be added
     * beside the old ones.
     */
    public void emptyUnitTable() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_UNIT);
            db.execSQL("delete from sqlite_sequence where name='" + TABLE_UNIT + "'");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each ContentValues must hold district_name and district_abbr; a missing key makes value.get
     * return null and toString throw, which ends the transaction without marking it successful, so
     * no row of the batch is kept.
     */
    public void fastInsertAbbrDistrict(ContentValues[] bulkValues) {
        SQLiteDatabase db = this.getWritableDatabase();
        DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(db, TABLE_ABBR_DISTRICT);

        try {
            // One transaction for the whole array means a single commit for all rows, and any
            // failure rolls them all back together.
            db.beginTransaction();
            for (ContentValues value : bulkValues) {
                // prepareForInsert clears the previous row's bindings, so each iteration must bind
                // all columns it wants set.
                insertHelper.prepareForInsert();
                int districtNameIndex = insertHelper.getColumnIndex("district_name");
                insertHelper.bind(districtNameIndex, value.get("district_name").toString());

                int districtAbbrIndex = insertHelper.getColumnIndex("district_abbr");
                insertHelper.bind(districtAbbrIndex, value.get("district_abbr").toString());

                insertHelper.execute();
            }
            // Only reached when every row executed; endTransaction in finally then commits,
            // otherwise it rolls back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // The database itself is left open here, unlike the query methods.
            insertHelper.close();
        }
    }

    /**
     * Seven text columns are bound per row; latitude and longitude are not bound and stay null,
     * and id comes from AUTOINCREMENT.
     */
    public void fastInsertContract(ContentValues[] bulkValues) {
        SQLiteDatabase db = this.getWritableDatabase();
        DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(db, TABLE_CONTRACT);

        try {
            db.beginTransaction();
            for (ContentValues value : bulkValues) {
                insertHelper.prepareForInsert();
                int scopeIndex = insertHelper.getColumnIndex("scope_id");
                // Values are bound as text even when the source is numeric, so a scope id of 3 is
                // stored as '3' in this VARCHAR column.
                insertHelper.bind(scopeIndex, value.get("scope_id").toString());

                int scopeNameIndex = insertHelper.getColumnIndex("contract_scope");
                insertHelper.bind(scopeNameIndex, value.get("contract_scope").toString());


                int dcodeIndex = insertHelper.getColumnIndex("dcode");
                insertHelper.bind(dcodeIndex, value.get("dcode").toString());

                int dyearIndex = insertHelper.getColumnIndex("dyear");
                insertHelper.bind(dyearIndex, value.get("dyear").toString());

                int contractIdIndex = insertHelper.getColumnIndex("contract_id");
                insertHelper.bind(contractIdIndex, value.get("contract_id").toString());

                int contractNameIndex = insertHelper.getColumnIndex("contract_name");
                insertHelper.bind(contractNameIndex, value.get("contract_name").toString());

                int descIndex = insertHelper.getColumnIndex("description");
                insertHelper.bind(descIndex, value.get("description").toString());

                // A missing key in any row throws before this point, rolling back every contract
                // of the batch.
                insertHelper.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            insertHelper.close();
        }
    }

    /**
     * Values are bound as strings; the INTEGER affinity of tbl_unit.id converts numeric text such
     * as "5" to the integer 5 when stored.
     */
    public void fastInsertUnits(ContentValues[] bulkValues) {
        SQLiteDatabase db = this.getWritableDatabase();
        DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(db, TABLE_UNIT);

        try {
            db.beginTransaction();
            for (ContentValues value : bulkValues) {
                insertHelper.prepareForInsert();
                int idIndex = insertHelper.getColumnIndex("id");
                insertHelper.bind(idIndex, value.get("id").toString());

                int unitIndex = insertHelper.getColumnIndex("unit");
                insertHelper.bind(unitIndex, value.get("unit").toString());

                insertHelper.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            insertHelper.close();
        }
    }

    /**
     * Builds a new list on each call, so its result is not affected by other readers; DISTINCT
     * plus the sort yields one entry per scope text in ascending order.
     */
    public ArrayList<Contract_Model> getAllContractScope() {
        ArrayList<Contract_Model> contractModels = new ArrayList<>();

        SQLiteDatabase db = getWritableDatabase();

        String KEY_QUERY_SELECT_ALL =
                "SELECT DISTINCT contract_scope FROM " + TABLE_CONTRACT + " ORDER BY contract_scope ASC";

        Cursor cursor = db.rawQuery(KEY_QUERY_SELECT_ALL, null);

        // An empty table leaves the list empty rather than null, which is the result every reader
        // here gives for no rows.
        if (cursor.getCount() != 0) {
            // cursor moved to first position
            if (cursor.moveToFirst()) {
                do {
                    String contract_scope = cursor.
                            getString(cursor.
                                    getColumnIndex("contract_scope"));

                    Contract_Model contractModel = new Contract_Model();

                    contractModel.contract_scope = contract_scope;

                    contractModels.add(contractModel);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();

        return contractModels;
    }

    /**
     * Returns each district name once in ascending order; models carry only district_name, with
     * district_abbr left at its default.
     */
    public ArrayList<DistrictAbbrModel> getAllDistrict() {

        // Clearing the shared list also empties any list previously returned by
        // getAllDistrictWithContracts or getDistrictAbbr.
        districtList.clear();

        SQLiteDatabase db = this.getWritableDatabase();

        String KEY_QUERY_SELECT_ALL =
                "SELECT DISTINCT district_name FROM " + TABLE_ABBR_DISTRICT + " ORDER BY district_name ASC";

        Cursor cursor = db.rawQuery(KEY_QUERY_SELECT_ALL, null);

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    String districtName = cursor.
                            getString(cursor.
                                    getColumnIndex("district_name"));

                    DistrictAbbrModel districAbbrModel = new DistrictAbbrModel();

                    districAbbrModel.district_name = districtName;

                    districtList.add(districAbbrModel);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();

        return districtList;
    }

    /**
     * A district appears only if its abbreviation equals some contract's dcode; DISTINCT folds
     * several matching contracts into one name, so three contracts in one district still give one
     * entry.
     */
    public ArrayList<DistrictAbbrModel> getAllDistrictWithContracts() {

        districtList.clear();

        SQLiteDatabase db = this.getWritableDatabase();

        // only districts that have at least one contract
        String KEY_QUERY_SELECT_ALL = "SELECT DISTINCT district_name FROM " +
                TABLE_ABBR_DISTRICT + " d INNER JOIN " + TABLE_CONTRACT + " c ON " +
                "d.district_abbr=c.dcode ORDER BY district_name ASC";

        Cursor cursor = db.rawQuery(KEY_QUERY_SELECT_ALL, null);

        if (cursor.getCount() != 0) {// check if the cursor has any data
            if (cursor.moveToFirst()) {
                do {
                    String districtName = cursor.
                            getString(cursor.
                                    getColumnIndex("district_name"));

                    DistrictAbbrModel districAbbrModel = new DistrictAbbrModel();

                    districAbbrModel.district_name = districtName;

                    districtList.add(districAbbrModel);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();

        return districtList;
    }

    /**
     * Returns contract_id and description pairs; DISTINCT removes only rows where both values
     * repeat, so one id with two descriptions yields two models.
     */
    public ArrayList<Contract_Model> getContracDetail() {

        // This list is also cleared by getDyear, so the two results must not be held at the same
        // time.
        contractDetailList.clear();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery =
                "SELECT DISTINCT contract_id, description FROM " + TABLE_CONTRACT + " ORDER BY contract_id ASC";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    String contractId = cursor.
                            getString(cursor.
                                    getColumnIndex("contract_id"));
                    String description = cursor.
                            getString(cursor.
                                    getColumnIndex("description"));

                    Contract_Model contractDetailModel = new Contract_Model();

                    contractDetailModel.contract_id = contractId;
                    contractDetailModel.description = description;

                    contractDetailList.add(contractDetailModel);

                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();

        return contractDetailList;
    }

    /**
     * Fills models with row id and contract_id for all contracts matching the three keys, ordered
     * by contract_id as text.
     */
    public ArrayList<Contract_Model> getContractIdFromDyear(String dyear, String dcode, String scopeId) {

        contractList.clear();

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_CONTRACT +
                " WHERE dyear=? AND dcode=? AND scope_id=?" +
                " ORDER BY contract_id ASC";

        // String.valueOf on a null String yields the text "null", so a null argument becomes a
        // literal filter that matches only rows storing that text.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{
                String.valueOf(dyear), String.valueOf(dcode), String.valueOf(scopeId)});

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    // get each row from database
                    int rowId = cursor.getInt(cursor.getColumnIndex("id"));
                    String contractId = cursor.
                            getString(cursor.
                                    getColumnIndex("contract_id"));

                    Contract_Model getDataFromContractModel = new Contract_Model();

                    getDataFromContractModel.id = rowId;
                    getDataFromContractModel.contract_id = contractId;

                    contractList.add(getDataFromContractModel);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();

        return contractList;
    }

    /**
     * Returns "" when no contract matches the four keys.
     */
    public String getContractName(String contractId, String dyear, String scopeId, String dcode) {

        String contractName = "";

        SQLiteDatabase db = this.getWritableDatabase();

        // With descending order and the loop keeping the last row, the returned name is the
        // lowest-sorting one; names "B Road" and "A Road" arrive as B then A, so "A Road" is
        // returned.
        String selectQuery =
                "SELECT contract_name FROM " + TABLE_CONTRACT +
                        " WHERE contract_id=? and dyear=? AND scope_id=? AND dcode=?" +
                        " ORDER BY contract_name DESC";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{
                String.valueOf(contractId), String.valueOf(dyear), String.valueOf(scopeId), String.valueOf(dcode)});

        // the last matching row wins
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    contractName = cursor.
                            getString(cursor.
                                    getColumnIndex("contract_name"));
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();

        return contractName;
    }

    /**
     * Same filter as getContractIdFromDyear but fills contract_name and sorts by it; both share
     * contractList.
     */
    public ArrayList<Contract_Model> getContractNameFromDyear(String dyear, String dcode, String scopeId) {

        contractList.clear();

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_CONTRACT +
                " WHERE dyear=? AND dcode=? AND scope_id=?" +
                " ORDER BY contract_name ASC";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{
                String.valueOf(dyear), String.valueOf(dcode), String.valueOf(scopeId)});

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    int rowId = cursor.getInt(cursor.getColumnIndex("id"));
                    String contractName = cursor.
                            getString(cursor.
                                    getColumnIndex("contract_name"));

                    Contract_Model getDataFromContractModel = new Contract_Model();

                    getDataFromContractModel.id = rowId;
                    getDataFromContractModel.contract_name = contractName;

                    contractList.add(getDataFromContractModel);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();

        return contractList;

    }

    /**
     * Reads from tbl_scopes without ORDER BY, so the order of names is whatever SQLite returns.
     */
    public ArrayList<String> getContractScope() {

        ArrayList<String> contractScopeList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT DISTINCT scope_name FROM " + TABLE_SCOPES;

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    String scopeName = cursor.
                            getString(cursor.
                                    getColumnIndex("scope_name"));

                    contractScopeList.add(scopeName);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();

        return contractScopeList;
    }

    /**
     * Only scope names whose scope_id appears in at least one contract row are returned.
     */
    public ArrayList<String> getContractScopeWithContract() {

        ArrayList<String> contractScopeList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // only scopes that have at least one contract
        String selectQuery = "SELECT DISTINCT scope_name FROM " +
                TABLE_SCOPES + " s INNER JOIN " +
                TABLE_CONTRACT + " c ON s.scope_id=c.scope_id";

        // tbl_scopes.scope_id has INTEGER affinity and contract.scope_id text affinity, so SQLite
        // converts the text side to a number before comparing and '3' matches 3.
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    String scopeName = cursor.
                            getString(cursor.
                                    getColumnIndex("scope_name"));

                    contractScopeList.add(scopeName);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();

        return contractScopeList;
    }

    /**
     * The table name and whereClause are pasted into the SQL as given, so the caller must supply a
     * valid condition with any text literals already quoted.
     */
    public String getValueFromWhere(String tableName, String whereClause, String resultColumnName) {

        String result = "";
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + tableName + " WHERE " + whereClause;

        Cursor cursor = db.rawQuery(selectQuery, null);

        // Every matching row overwrites result, so the value comes from the last row returned;
        // with no match the method returns "".
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    result = cursor.
                            getString(cursor.
                                    getColumnIndex(resultColumnName));

                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();

        return result;
    }

    /**
     * Returns the row id and dcode of every contract with the given contract_id, one model per row
     * even when dcodes repeat.
     */
    public ArrayList<Contract_Model> getDcodeFromRoadCode(String contractId) {

        contractList.clear();

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_CONTRACT + " WHERE contract_id=?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(contractId)});

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    // get each row from database
                    int rowId = cursor.getInt(cursor.getColumnIndex("id"));
                    String dcode = cursor.
                            getString(cursor.
                                    getColumnIndex("dcode"));

                    Contract_Model getDcodesModel = new Contract_Model();

                    getDcodesModel.id = rowId;
                    getDcodesModel.dcode = dcode;

                    contractList.add(getDcodesModel);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();

        return contractList;

    }

    /**
     * district_name has no unique constraint, so one name can yield several abbreviation models;
     * the caller usually reads the first.
     */
    public ArrayList<DistrictAbbrModel> getDistrictAbbr(String districtName) {

        districtList.clear();

        SQLiteDatabase db = this.getWritableDatabase();

        String KEY_QUERY_SELECT_ALL = "SELECT district_abbr FROM " + TABLE_ABBR_DISTRICT + " where district_name=?";

        Cursor cursor = db.rawQuery(KEY_QUERY_SELECT_ALL, new String[]{String.valueOf(districtName)});

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    String districtAbbr = cursor.
                            getString(cursor.
                                    getColumnIndex("district_abbr"));

                    DistrictAbbrModel districAbbrModel = new DistrictAbbrModel();

                    districAbbrModel.district_abbr = districtAbbr;

                    districtList.add(districAbbrModel);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();

        return districtList;
    }

    /**
     * Uses its own districtNameList, so it does not clear the lists returned by the other district
     * readers.
     */
    public ArrayList<DistrictAbbrModel> getDistrictName(String districtAbbr) {

        districtNameList.clear();

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_ABBR_DISTRICT +
                " WHERE district_abbr=?" +
                " ORDER BY district_name ASC";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(districtAbbr)});

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    String districtName = cursor.
                            getString(cursor.
                                    getColumnIndex("district_name"));

                    DistrictAbbrModel getDistrictNameModel = new DistrictAbbrModel();

                    getDistrictNameModel.district_name = districtName;

                    districtNameList.add(getDistrictNameModel);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();

        return districtNameList;

    }

    /**
     * Fills models holding only dyear, one per distinct value, into contractDetailList.
     */
    public ArrayList<Contract_Model> getDyear() {

        contractDetailList.clear();
        SQLiteDatabase db = this.getWritableDatabase();

        // Ordering uses id, which is not among the selected DISTINCT columns, so SQLite picks
        // which id each dyear is sorted by.
        String selectQuery = "SELECT DISTINCT dyear FROM " + TABLE_CONTRACT + " ORDER BY id DESC";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.getCount() != 0) {// check if the cursor has any data
            if (cursor.moveToFirst()) {
                do {
                    String dyear = cursor.
                            getString(cursor.
                                    getColumnIndex("dyear"));

                    Contract_Model contractDetailModel = new Contract_Model();

                    contractDetailModel.dyear = dyear;

                    contractDetailList.add(contractDetailModel);

                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();

        return contractDetailList;
    }

    /**
     * Returns each dyear that has a contract with the given scope and district code, with no ORDER
     * BY.
     */
    public ArrayList<Contract_Model> getDyearFromScopeId(String scopeId, String dcode) {

        dyearContractList.clear();

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT DISTINCT dyear FROM " + TABLE_CONTRACT +
                " WHERE scope_id=? AND dcode=?";

        // Null arguments become the text "null" through String.valueOf, as in the other filtered
        // lookups.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(scopeId), String.valueOf(dcode)});

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    // get each row from database
                    String dyear = cursor.
                            getString(cursor.
                                    getColumnIndex("dyear"));

                    Contract_Model getDyearModel = new Contract_Model();

                    getDyearModel.dyear = dyear;

                    dyearContractList.add(getDyearModel);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();

        return dyearContractList;
    }

    /**
     * Copies four columns of every contract row into new models; id, scope, description and
     * coordinates are not read.
     */
    public ArrayList<Contract_Model> getRoadCodeSync() {

        roadCodeList.clear();

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_CONTRACT;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    // get each row from database

                    String contractId = cursor.
                            getString(cursor.
                                    getColumnIndex("contract_id"));

                    String contractName = cursor.
                            getString(cursor.
                                    getColumnIndex("contract_name"));

                    String dyear = cursor.
                            getString(cursor.
                                    getColumnIndex("dyear"));

                    String dcode = cursor.
                            getString(cursor.
                                    getColumnIndex("dcode"));


                    Contract_Model getRoadCodeModel = new Contract_Model();

                    getRoadCodeModel.contract_id = contractId;
                    getRoadCodeModel.contract_name = contractName;
                    getRoadCodeModel.dyear = dyear;
                    getRoadCodeModel.dcode = dcode;

                    roadCodeList.add(getRoadCodeModel);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();

        return roadCodeList;

    }

    /**
     * Counts rows of the named table, which is concatenated into the SQL, so it must be a valid
     * existing table name.
     */
    public int getRowCount(String table_name) {

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT COUNT (*) FROM " + table_name;
        long count = DatabaseUtils.longForQuery(db, selectQuery, null);

        db.close();

        // The cast keeps only the low 32 bits of the count; getTableCount returns the full long.
        return (int) count;
    }

    /**
     * Counts through a compiled statement; simpleQueryForLong reads the single COUNT(*) value of
     * the first row.
     */
    public long getTableCount(String tableName) {

        SQLiteDatabase db = this.getReadableDatabase();
        // The table name goes through String.format into the SQL text, so it cannot be passed as a
        // bound parameter.
        SQLiteStatement statement = db.compileStatement(String.format("SELECT COUNT(*) FROM %s", tableName));
        long count = statement.simpleQueryForLong();
        statement.close();

        db.close();

        return count;
    }

    /**
     * Reads observation items, not construction_type: observation_id goes into id and
     * observation_item into type, ordered by observation_id.
     */
    public ArrayList<Construction_type_Model> getType(String contractId) {

        constructionTypeList.clear();

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery =
                "SELECT * FROM " + TABLE_OBSERVATION_ITEMS + " WHERE contract_id = ?" +
                        " ORDER BY observation_id ASC";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(contractId)});

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("observation_id"));
                    String values = cursor.getString(cursor.getColumnIndex("observation_item"));

                    Construction_type_Model consTypeModel = new Construction_type_Model();
                    consTypeModel.id = id;
                    consTypeModel.type = values;

                    constructionTypeList.add(consTypeModel);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();

        return constructionTypeList;

    }

    /**
     * A new list is built per call, holding unit names sorted ascending; duplicates in tbl_unit
     * are kept.
     */
    public ArrayList<String> getUnit() {

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_UNIT + " ORDER BY unit ASC";

        Cursor cursor = db.rawQuery(selectQuery, null);

        ArrayList<String> unitList = new ArrayList<>();

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    // get each row from database

                    String unit = cursor.
                            getString(cursor.
                                    getColumnIndex("unit"));

                    unitList.add(unit);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();

        return unitList;

    }

    /**
     * Returns every event with its AUTOINCREMENT id, in no declared order.
     */
    public ArrayList<EventsSpinnerModel> geteventList() {

        eventList.clear();

        SQLiteDatabase db = this.getWritableDatabase();

        String KEY_QUERY_SELECT_ALL = "SELECT * FROM " + TABLE_EVENTS;

        Cursor cursor = db.rawQuery(KEY_QUERY_SELECT_ALL, null);

        if (cursor.getCount() != 0) {

            if (cursor.moveToFirst()) {
                do {
                    // get each row from database

                    int id = cursor.getInt(cursor.getColumnIndex("event_id"));

                    String events = cursor.
                            getString(cursor.
                                    getColumnIndex("events"));

                    EventsSpinnerModel eventSpinnerModel = new EventsSpinnerModel();

                    eventSpinnerModel.id = id;
                    eventSpinnerModel.event = events;

                    eventList.add(eventSpinnerModel);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();

        return eventList;

    }


    /* BULK INSERTION OF THE GIVEN COLUMNS IN ONE TRANSACTION */
    public void insertData(ContentValues[] bulkValues, String tableName, String columns[]) {

        // Generic form of the fastInsert methods: each name in columns is looked up by the helper
        // and bound as text, and every ContentValues must contain each listed column.
        SQLiteDatabase db = this.getWritableDatabase();
        DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(db, tableName);

        try {
            db.beginTransaction();
            for (ContentValues value : bulkValues) {
                insertHelper.prepareForInsert();

                for (String column : columns) {
                    int columnIndex = insertHelper.getColumnIndex(column);
                    // A missing key makes value.get return null and toString throw, which leaves
                    // the transaction unmarked so endTransaction rolls back all rows of the batch.
                    insertHelper.bind(columnIndex, value.get(column).toString());
                }

                insertHelper.execute();
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            insertHelper.close();
        }
    }

    /**
     * Reverse of getContractName: resolves a contract name plus dyear, scope and district code to
     * a contract_id, or "" when none matches.
     */
    public String getContracDetail(String contractName, String dyear, String scopeId, String dcode) {

        String contractId = "";

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery =
                "SELECT DISTINCT contract_id, description FROM " + TABLE_CONTRACT +
                        " WHERE contract_name=? and dyear=? AND scope_id=? AND dcode=?" +
                        " ORDER BY contract_id ASC";

        // Null arguments turn into the text "null" through String.valueOf, so they only match rows
        // storing that text.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{
                String.valueOf(contractName), String.valueOf(dyear), String.valueOf(scopeId), String.valueOf(dcode)});

        // the last matching row wins
        if (cursor.getCount() != 0) {
            // Rows are sorted by contract_id ascending and each overwrites contractId, so with two
            // matches such as "C-01" and "C-02" the method returns "C-02".
            if (cursor.moveToFirst()) {
                do {
                    contractId = cursor.
                            getString(cursor.
                                    getColumnIndex("contract_id"));
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();

        return contractId;
    }

}
