package np.com.softwel.dor_csm.models;

/**
 * A user's account.
 */
public class UserDetailModel {
    public String username;
    public String password;
}
