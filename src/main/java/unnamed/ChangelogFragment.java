/*
 * Shows one changelog entry. A factory packs the version, type and date into the fragment's
 * arguments, onCreate reads them back into fields, and onCreateView picks an icon and header
 * background by comparing the type with the feature and release strings. The arguments must be set
 * before onCreate runs, because onCreateView reads the type field without a null check.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ChangelogFragment extends Fragment {

    private String version;
    private String type;
    private String date;

    public ChangelogFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static ChangelogFragment newInstance(String version, String type, String date) {
        // The values travel in the arguments bundle rather than constructor parameters, so the
        // framework can recreate the fragment through its empty constructor and still restore
        // them.
        ChangelogFragment fragment = new ChangelogFragment();
        Bundle args = new Bundle();
        args.putString("version", version);
        args.putString("type", type);
        args.putString("date", date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields stay null, and onCreateView then throws when it calls
        // equals on the null type.
        if (getArguments() != null) {
            version = getArguments().getString("version");
            type = getArguments().getString("type");
            date = getArguments().getString("date");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_changelog, container, false);
        ImageView status = (ImageView)view.findViewById(R.id.changelog_status);
        TextView version = (TextView)view.findViewById(R.id.version_number);
        TextView versionType = (TextView)view.findViewById(R.id.version_type);
        View header = view.findViewById(R.id.header);
        int resId;
        // The type is compared with localized string resources, so it must hold exactly the text
        // of one of them; for example, the feature string selects the star icon and the feature
        // background.
        if(type.equals(getString(R.string.feature))){
            status.setImageResource(R.drawable.ic_feature_star);
            resId = R.drawable.version_back_feat;
        }else if(type.equals(getString(R.string.release))){
            status.setImageResource(R.drawable.ic_release_tag);
            resId = R.drawable.version_back_rel;
        }else{
            status.setImageResource(R.drawable.ic_bug_droid);
            resId = R.drawable.version_back_bug;
        }
        versionType.setText(type);
        // The version_data format string receives the version first and the date second.
        version.setText(String.format(getString(R.string.version_data), this.version, date));
        header.setBackgroundResource(resId);
        return view;
    }

}
