/*
 * Holds one photo or video row as six public fields, each with a getter and a setter. Video_Record
 * fills the fields directly, with file_type "Video" and an empty file_note, and passes the object
 * to ExternalDatabase.addImage.
 */
package np.com.softwel.dor_csm.models;

/**
 * A photo or video of a form: row of file.
 */
public class File_Model {
    public int id;
    /**
     * Ties the file to its form; ConstructionTest counts an observation's files through
     * getFileList with this value.
     */
    public String form_id;
    public String file_name;
    public String file_note;
    public String file_type;
    public String uuid;

    public int getId() {
        return id;
    }

    public String getForm_id() {
        return form_id;
    }

    public String getFile_name() {
        return file_name;
    }

    public String getFile_note() {
        return file_note;
    }

    public String getFile_type() {
        return file_type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setForm_id(String form_id) {
        this.form_id = form_id;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public void setFile_note(String file_note) {
        this.file_note = file_note;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
