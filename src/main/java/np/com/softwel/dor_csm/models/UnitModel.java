package np.com.softwel.dor_csm.models;

/**
 * A unit of quantity.
 */
public class UnitModel {
    public int id;
    public String unit;
}
