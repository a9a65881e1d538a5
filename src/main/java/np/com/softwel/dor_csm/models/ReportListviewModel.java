package np.com.softwel.dor_csm.models;

/**
 * A report folder shown in the report picker.
 */
public class ReportListviewModel {
    public String report_name;

    public String getReport_name() {
        return report_name;
    }

    public void setReport_name(String report_name) {
        this.report_name = report_name;
    }
}
