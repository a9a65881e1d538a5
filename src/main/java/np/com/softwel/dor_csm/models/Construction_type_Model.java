package np.com.softwel.dor_csm.models;

/**
 * An observation item offered for a construction observation.
 */
public class Construction_type_Model {
    public int id;
    public String type;
}
