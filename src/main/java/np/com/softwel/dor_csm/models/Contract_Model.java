/*
 * Holds one contract as public fields, with getters only for dyear, contract_id and contract_name.
 * scope_id is a String here, though ContractScopeModel keeps it as an int.
 */
package np.com.softwel.dor_csm.models;

/**
 * A contract row of the internal database.
 */
public class Contract_Model {
    public int id;
    public String scope_id;
    public String contract_scope;
    public String contract_id;
    public String contract_name;
    public String description;
    public String dyear;
    public String dcode;

    public String getDyear() {
        return dyear;
    }

    public String getContract_id() {
        return contract_id;
    }

    public String getContract_name() {
        return contract_name;
    }
}
