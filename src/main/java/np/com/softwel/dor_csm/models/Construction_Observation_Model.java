/*
 * Holds one construction observation as public fields. cons_id and six string fields also have a
 * getter and a setter, while location, notes, rating, position, quantity and unit are read and
 * written directly, as ConstructionTest does with location.
 */
package np.com.softwel.dor_csm.models;

/**
 * A construction observation: row of construction_observation_detail.
 */
public class Construction_Observation_Model {
    public int cons_id;
    /**
     * ConstructionTest fetches the observation's file rows by this value, so photos are tied to
     * the observation through form_id.
     */
    public String form_id;
    public String uuid;
    public String contract_id;
    public String scope_id;
    public String date;
    public String const_type;
    /**
     * ConstructionTest expects this to hold the free text typed when "Other" is chosen, and an
     * empty string once an edit picks another item.
     */
    public String other_construction_type;
    public String location;
    public String observation_notes;
    public String quality_rating;
    /**
     * Position and elevation are doubles, unlike quantity, which is a String.
     */
    public double point_latitude;
    public double point_longitude;
    public double elevation;
    public String quantity;
    public String unit;

    public int getCons_id() {
        return cons_id;
    }

    public String getForm_id() {
        return form_id;
    }

    public String getConst_type() {
        return const_type;
    }

    public String getOther_construction_type() {
        return other_construction_type;
    }

    public String getContract_id() {
        return contract_id;
    }

    public String getDate() {
        return date;
    }

    public String getUuid() {
        return uuid;
    }

    public void setCons_id(int cons_id) {
        this.cons_id = cons_id;
    }

    public void setForm_id(String form_id) {
        this.form_id = form_id;
    }

    public void setConst_type(String const_type) {
        this.const_type = const_type;
    }

    public void setOther_construction_type(String other_construction_type) {
        this.other_construction_type = other_construction_type;
    }

    public void setContract_id(String contract_id) {
        this.contract_id = contract_id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
