package np.com.softwel.dor_csm.models;

/**
 * A road event offered in the event spinner.
 */
public class EventsSpinnerModel {
    public int id;
    public String event;

    public String getEvent() {
        return event;
    }
}
