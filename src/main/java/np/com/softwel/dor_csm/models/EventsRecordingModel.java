/*
 * Holds one recorded event as public fields without accessors: an int id, latitude, longitude and
 * elevation as doubles, and the rest as strings.
 */
package np.com.softwel.dor_csm.models;

/**
 * A recorded road event: row of event_recording.
 */
public class EventsRecordingModel {
    public int id;
    public String contract_id;
    public double latitude;
    public double longitude;
    public double elevation;
    public String event;
    public String remarks;
    public String observations;
    public String msg_priority;
    public String form_id;
    public String date;
    public String uuid;
}
