/*
 * Holds one report header as public fields, with a getter for every field except username and no
 * setters. ConstructionTest reads it back through ExternalDatabase.getInitialDetail.
 */
package np.com.softwel.dor_csm.models;

/**
 * The header of a report: row of initial_details.
 */
public class Initial_details_Model {
    public int id;
    public String form_id;
    /**
     * Stores the district code, "KTM" in ConstructionTest, not the name picked in the spinner.
     */
    public String district;
    public String dyear;
    public String contract_scope;
    public String contract_id;
    public String contract_name;
    public String date;
    public String username;
    /**
     * A boolean whose getter is named getIstestdata rather than isIstestdata.
     */
    public boolean istestdata;

    public int getId() {
        return id;
    }

    public String getForm_id() {
        return form_id;
    }

    public String getDistrict() {
        return district;
    }

    public String getDyear() {
        return dyear;
    }

    public String getContract_scope() {
        return contract_scope;
    }

    public String getContract_id() {
        return contract_id;
    }

    public String getContract_name() {
        return contract_name;
    }

    public String getDate() {
        return date;
    }

    public boolean getIstestdata() {
        return istestdata;
    }
}
