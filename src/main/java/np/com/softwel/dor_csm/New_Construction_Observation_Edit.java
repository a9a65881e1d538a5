package np.com.softwel.dor_csm;

public class New_Construction_Observation_Edit extends CommonActivity {
}
