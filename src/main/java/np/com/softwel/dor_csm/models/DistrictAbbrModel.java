package np.com.softwel.dor_csm.models;

/**
 * A district name and its abbreviation (dcode).
 */
public class DistrictAbbrModel {
    public String district_name;
    public String district_abbr;

    public String getDistrict_name() {
        return district_name;
    }
}
