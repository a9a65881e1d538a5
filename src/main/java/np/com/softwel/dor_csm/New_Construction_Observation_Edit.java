/*
 * Edits one construction observation in the form of New_Construction_Observation. The extras
 * form_id and id name the observation: the form is filled from the first row that
 * getConstructionObs returns for form_id, the photos of that form_id are listed and new photos
 * are added to it, and Save validates the form and updates the row whose cons_id is id. Like an
 * add, Save then copies the database with exportDB and opens Observation_List.
 */
package np.com.softwel.dor_csm;

import android.widget.Toast;

import java.util.ArrayList;

import np.com.softwel.dor_csm.models.Construction_Observation_Model;

public class New_Construction_Observation_Edit extends New_Construction_Observation {

    /** The observation keeps the form id it was saved with. */
    @Override
    protected String createOrLoadFormId() {
        return getIntent().getStringExtra("form_id");
    }

    @Override
    protected void showObservation() {
        ArrayList<Construction_Observation_Model> rows = db.getConstructionObs(formId);
        if (rows.isEmpty()) {
            Toast.makeText(this, "The observation was not found.", Toast.LENGTH_SHORT).show();
            return;
        }
        Construction_Observation_Model row = rows.get(0);

        String constType = row.const_type != null ? row.const_type : getIntent().getStringExtra("const_type");
        selectObservationItem(constType);
        if (isOtherSelected()) {
            otherTypeEditText.setText(textOf(row.other_construction_type));
        }
        locationEditText.setText(textOf(row.location));
        notesEditText.setText(textOf(row.observation_notes));
        qualityRatingEditText.setText(textOf(row.quality_rating));
        quantityEditText.setText(textOf(row.quantity));
        setSpinnerValue(row.unit, unitSpinner);
        latitudeEditText.setText(String.valueOf(row.point_latitude));
        longitudeEditText.setText(String.valueOf(row.point_longitude));
        elevationEditText.setText(String.valueOf(row.elevation));
    }

    /** Updates the row whose cons_id is the extra "id". */
    @Override
    protected boolean storeObservation(Construction_Observation_Model model) {
        try {
            model.cons_id = Integer.parseInt(getIntent().getStringExtra("id"));
        } catch (NumberFormatException e) {
            return false;
        }
        db.updateConstructionObservation(model);
        return true;
    }

    private static String textOf(String value) {
        return value == null ? "" : value;
    }
}
