/*
 * Shows the construction observations read from the external database as a list and lets the user
 * add one, edit one, or delete one when the "uploaded" preference is 0. getAllObservations copies
 * the rows into _list_model, and the inner ListAdapter reads that list by position to build each
 * row. refreshRunnable clears and reloads the list after a delete. A delete removes the
 * observation, its file records and the matching files under export_path plus dbName, then copies
 * the database file into that folder with exportDB. The extras dbname, uuid, contract_id and date
 * come from the launching intent and are passed on to the add screen.
 */
package np.com.softwel.dor_csm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import np.com.softwel.dor_csm.databases.ExternalDatabase;
import np.com.softwel.dor_csm.databases.InternalDatabase;
import np.com.softwel.dor_csm.models.Construction_Observation_Model;
import np.com.softwel.dor_csm.models.File_Model;

public class Observation_List extends CommonActivity {
    /**
     * Backing list for the adapter. getAllObservations only appends to it, so any reload must
     * clear it first or every row appears twice; refreshRunnable does this.
     */
    public ArrayList<Construction_Observation_Model> _list_model = new ArrayList<>();
    Context context = this;
    ExternalDatabase externalDatabase;
    InternalDatabase internalDatabase;
    ListView listView;
    ListAdapter listAdapter;

    @Override
    public void onBackPressed() {
        // Two-step exit: the first press only warns and arms the state. The second press sends the
        // task to the background instead of finishing it, and resets the state so the next press
        // warns again.
        if (backPressState == 0) {
            Toast.makeText(this, "Press Again to Exit", Toast.LENGTH_LONG).show();
            backPressState = 1;
        } else if (backPressState == 1) {
            moveTaskToBack(true);
            backPressState = 0;
        }
    }

    /**
     * uuid, contractId and date start as launch-intent extras and are forwarded by the Add button.
     * The Edit handler sends the chosen row's uuid without changing this field.
     */
    String uuid, contractId, date, dbName, consId, formId;
    SharedPreferences preferences;
    int uploaded;
    Button addButton;
    TextView noObservationsText;
    Runnable refreshRunnable;
    int backPressState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_observation__list);

        Intent intent = getIntent();
        dbName = intent.getStringExtra("dbname");
        uuid = intent.getStringExtra("uuid");
        contractId = intent.getStringExtra("contract_id");
        date = intent.getStringExtra("date");

        noObservationsText = (TextView) findViewById(R.id.tv_no_obs);
        addButton = (Button) findViewById(R.id.add_obs);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Observation_List.this, New_Construction_Observation.class);
                i.putExtra("dbname", dbName);
                i.putExtra("uuid", uuid);
                i.putExtra("contract_id", contractId);
                i.putExtra("date", date);
                i.putExtra("status", "add");

                startActivity(i);
            }
        });

        externalDatabase = new ExternalDatabase(getApplicationContext());
        internalDatabase = new InternalDatabase(getApplicationContext());

        listView = (ListView) findViewById(R.id.listview);
        // Returning false leaves the ListView to handle the touch itself; the listener only stops
        // parent containers from taking the gesture for their own scrolling.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // The adapter must exist before getAllObservations runs, because that method attaches it
        // to listView.
        listAdapter = new ListAdapter(this);

        getAllObservations();
        // Reloads the list, e.g. after a record has been deleted.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // Clearing first is required because getAllObservations appends rather than
                // replaces.
                _list_model.clear();
                getAllObservations();
                listAdapter.notifyDataSetChanged();
                listView.invalidateViews();
                listView.refreshDrawableState();
            }
        };


    }

    /**
     * Copies the database file "dor_csm_ex.db" byte for byte to export_path/dbName/dbName.db,
     * creating the folder first. For example, dbName "abc" gives export_path + "abc/abc.db". The
     * delete handler calls it so the exported copy reflects the removal, and learns whether the
     * copy was written.
     */
    final boolean exportDB() {
        File dir = new File(export_path + dbName);
        dir.mkdirs();

        String currentDBPath = context.getDatabasePath(ex_db_name).getPath();
        String backupDBPath = dbName + ".db";
        File currentDB = new File(currentDBPath);
        File backupDB = new File(export_path + dbName + "/", backupDBPath);
        try (FileChannel src = new FileInputStream(currentDB).getChannel();
             FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
            // FileOutputStream truncates any earlier copy, and transferFrom writes src.size()
            // bytes starting at position 0, so the result is an exact copy.
            dst.transferFrom(src, 0, src.size());

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Builds fresh models holding only the seven fields the list and the edit screen use, and
     * appends them to _list_model. The "no observations" label is shown only when the query
     * returns zero rows.
     */
    public void getAllObservations() {
        ArrayList<Construction_Observation_Model> contrList = externalDatabase.getObservationList();
        if (contrList.size() == 0) {
            noObservationsText.setVisibility(View.VISIBLE);
        } else {
            noObservationsText.setVisibility(View.GONE);
        }
        for (int i = 0; i < contrList.size(); i++) {
            int id = contrList.get(i).getCons_id();
            String obsid = contrList.get(i).getForm_id();
            String const_type = contrList.get(i).getConst_type();
            String ot_type = contrList.get(i).getOther_construction_type();
            String contid = contrList.get(i).getContract_id();
            String date = contrList.get(i).getDate();
            String uuid = contrList.get(i).getUuid();


            Construction_Observation_Model return_model = new Construction_Observation_Model();
            return_model.setCons_id(id);
            return_model.setForm_id(obsid);
            return_model.setConst_type(const_type);
            return_model.setOther_construction_type(ot_type);
            return_model.setContract_id(contid);
            return_model.setDate(date);
            return_model.setUuid(uuid);

            this._list_model.add(return_model);

        }
        // Setting the adapter again makes the ListView ask getCount anew and redraw every row.
        listView.setAdapter(listAdapter);
    }

    @SuppressLint({"NewApi", "NewApi", "NewApi"})
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            // The action_search item opens Home rather than running a search.
            startActivity(new Intent(getApplicationContext(), Home.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one row per entry of _list_model. Each row shows a 1-based number and a label looked
     * up from the entry's construction type, and a tap on the label opens the Edit/Delete dialog.
     */
    class ListAdapter extends BaseAdapter {
        LayoutInflater inflater;
        ViewHolder holder;

        public ListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return _list_model.size();
        }

        @Override
        public Object getItem(int pos) {
            // Returns the position, not the model. Rows and dialogs read _list_model directly by
            // position.
            return pos;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(final int i, View view, ViewGroup arg2) {

            // A recycled row already carries its ViewHolder in its tag, so findViewById runs only
            // when a row is first inflated.
            if (view == null) {
                // inflate the layout
                view = inflater.inflate(R.layout.listview_row_obslist, null);

                // well set up the ViewHolder
                holder = new ViewHolder();
                holder.displayNameText = (TextView) view.findViewById(R.id.txtdisplaypname);
                holder.numberText = (TextView) view.findViewById(R.id.tv_num);
                // store the holder with the view.
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Position 0 is shown as "1)".
            holder.numberText.setText(String.valueOf(i + 1) + ")");


            String const_type = _list_model.get(i).getConst_type().trim();


            // The label is the observation_item from tbl_observation_items whose observation_id
            // equals the trimmed const_type. A label of exactly "Other" gets the free-text type
            // appended in brackets, for example "Other (wall)".
            String display_text = internalDatabase.getValueFromWhere("tbl_observation_items", "observation_id='" + const_type + "'", "observation_item");
            if (display_text.equals("Other")) {
                display_text = display_text + " (" + _list_model.get(i).getOther_construction_type().trim() + ")";
            }

            holder.displayNameText.setText(display_text);
            // The listener is replaced on every bind, so after a row is recycled it refers to that
            // row's current position i.
            view.findViewById(R.id.txtdisplaypname).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The preference is read at click time, so a change applies without reloading
                    // the list. A value of 0 offers Edit and Delete, and 1 offers Edit and Cancel.
                    // Any other value shows no message and only Edit.
                    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    uploaded = preferences.getInt("uploaded", 0);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(
                            Observation_List.this);
                    dialog.setCancelable(true);
                    if (uploaded == 0)
                        dialog.setMessage("Update / Delete Record");
                    else if (uploaded == 1)
                        dialog.setMessage("Update Record");
                    dialog.setPositiveButton("Edit",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface di, int which) {

                                    // Values are read from _list_model when Edit is pressed and
                                    // sent as strings; the Cons_id goes out under the key "id".
                                    String const_type = String.valueOf(_list_model.get(i).getConst_type());
                                    formId = String.valueOf(_list_model.get(i).getForm_id());
                                    String uuid = String.valueOf(_list_model.get(i).getUuid());
                                    consId = String.valueOf(_list_model.get(i).getCons_id());
                                    String contract_id = String.valueOf(_list_model.get(i).getContract_id());
                                    String obs_date = String.valueOf(_list_model.get(i).getDate());

                                    Intent editIntent = new Intent(Observation_List.this, New_Construction_Observation_Edit.class);
                                    editIntent.putExtra("dbname", dbName);
                                    editIntent.putExtra("const_type", const_type);
                                    editIntent.putExtra("form_id", formId);
                                    editIntent.putExtra("id", consId);
                                    editIntent.putExtra("contract_id", contract_id);
                                    editIntent.putExtra("date", obs_date);
                                    editIntent.putExtra("uuid", uuid);

                                    startActivity(editIntent);

                                }
                            });
                    // Delete is offered only while uploaded is 0.
                    if (uploaded == 0)
                        dialog.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                formId = String.valueOf(_list_model.get(i).getForm_id());
                                // Files are touched only after removeObservation reports success;
                                // on failure only a toast appears and the list is left unchanged.
                                if (externalDatabase.removeObservation(formId)) {
                                    //get all the file lists
                                    ArrayList<File_Model> allList = externalDatabase.getFileList(formId);
                                    // removeFile deletes every file record of the form at once, so
                                    // the files on disk under export_path/dbName are deleted after
                                    // it succeeds.
                                    if (externalDatabase.removeFile(formId)) {
                                        for (int i = 0; i < allList.size(); i++) {
                                            String toDeleteFileName = allList.get(i).getFile_name();
                                            File file = new File(export_path + dbName + "/" + toDeleteFileName);
                                            if (file.exists())
                                                file.delete();
                                        }
                                    }
                                    // The exported copy is refreshed after all deletions, and only
                                    // then is the list reloaded.
                                    boolean exported = exportDB();
                                    runOnUiThread(refreshRunnable);
                                    Toast.makeText(getApplicationContext(), exported ? "Record Deleted..." : "Could not delete the observation.", Toast.LENGTH_SHORT).show();
                                } else {

                                    Toast.makeText(getApplicationContext(), "Could not delete the observation.", Toast.LENGTH_SHORT).show();

                                }

                            }
                        });
                    if (uploaded == 1)
                        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    dialog.show();
                }
            });
            return view;
        }

        private class ViewHolder {
            TextView displayNameText;
            TextView numberText;
        }
    }
}
