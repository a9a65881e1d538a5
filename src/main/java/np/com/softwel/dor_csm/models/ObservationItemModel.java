package np.com.softwel.dor_csm.models;

/**
 * An observation item of a contract.
 */
public class ObservationItemModel {
    public int observation_id;
    public String contract_id;
    public String observation_item;
}
