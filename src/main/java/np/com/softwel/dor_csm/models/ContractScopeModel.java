package np.com.softwel.dor_csm.models;

/**
 * A scope of work that contracts belong to, as synced from the records server.
 */
public class ContractScopeModel {
    public int scope_id;
    public String scope_name;
    public String status;
}
