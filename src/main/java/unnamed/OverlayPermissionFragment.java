/*
 * Permission slide that asks for permission to draw overlays. onCreateView wires the grant button
 * and the info icon to listener classes that call back into openOverlaySettings and
 * showOverlayInfo. onResume checks the permission again, so coming back from system settings
 * switches between the pending layout and the granted label. The PermissionSlide methods report
 * the state and show a toast when it is missing, and the ColoredSlide methods supply and apply the
 * background color.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.support.v4.content.ContextCompat;
import timber.log.Timber;

public class OverlayPermissionFragment extends Fragment implements ColoredSlide, PermissionSlide {

    private Button settingsButton;
    private ImageView icon;
    private RelativeLayout pendingLayout;
    private OverlayPermissionChecker permissionHelper;
    private TextView grantedLabel;

    public OverlayPermissionFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_overlay_permission, container, false);
        // The checker is created together with the view, so isPermissionGranted and onResume rely
        // on onCreateView having run first.
        permissionHelper = new OverlayPermissionChecker(getActivity());
        // This layout uses the same pending and granted view ids as the notification slide, so
        // both slides toggle their views the same way.
        pendingLayout = (RelativeLayout) view.findViewById(R.id.notification_pending_layout);
        settingsButton = (Button) view.findViewById(R.id.overlay_permission_button);
        icon = (ImageView) view.findViewById(R.id.button_overlay_info);
        grantedLabel = (TextView) view.findViewById(R.id.notification_granted_text);
        settingsButton.setOnClickListener(new OpenOverlaySettingsClickListener(this));
        icon.setOnClickListener(new ShowOverlayInfoClickListener(this));
        return view;
    }

    @Override
    public int getSlideColor() {
        return ContextCompat.getColor(getActivity(),R.color.accentColor);
    }

    @Override
    public void setSlideColor(int color) {
        // Colors the icon's parent view rather than the fragment root, so the view must already be
        // inflated.
        ViewGroup parent = (ViewGroup)icon.getParent();
        parent.setBackgroundColor(color);
    }

    @Override
    public boolean isPermissionGranted() {
        // Uses the same checker call as onResume, so the answer given here matches what the layout
        // shows.
        return permissionHelper.hasOverlayPermission();
    }

    @Override
    public void onPermissionMissing() {
        final Toast toast = Toast.makeText(getActivity(),R.string.toast_provide_overlay_permission, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the settings screen, so exactly one of
        // the two views is VISIBLE and the other GONE.
        pendingLayout.setVisibility(permissionHelper.hasOverlayPermission()?View.GONE:View.VISIBLE);
        grantedLabel.setVisibility(permissionHelper.hasOverlayPermission()?View.VISIBLE:View.GONE);
    }

    void openOverlaySettings(){
        // Does nothing once the permission is granted. Otherwise the package URI opens the overlay
        // screen for this app only, and request code 16 keeps it apart from the notification
        // slide's 15.
        if(!permissionHelper.hasOverlayPermission()){
            //Open the overlay screen for the specified package
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getActivity().getPackageName())),16);
        }
    }

    void showOverlayInfo(){
        Timber.d("On Overlay Permission Info click.", new Object[0]);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent; the view is handed to the guide as its content.
        View content = inflater.inflate(R.layout.item_title_pageguide, null);
        TextView tvTitle = (TextView) content.findViewById(R.id.title);
        tvTitle.setText(getString(R.string.overlay_permission_description));
        // Anchors the guide to the info icon in the yellow_effect color, with the same durations,
        // translation arrays and padding as the notification slide's guide.
        new PageGuide(getActivity())
                .setContent(content)
                .setColor(ContextCompat.getColor(getActivity(), R.color.yellow_effect))
                .setKeyline(1)
                .setTarget(icon)
                .setEnterTranslation(1, 1000, new float[]{-600.0f, 100.0f, -50.0f, 50.0f, 0.0f})
                .setEnterFade(1000, 0.3f, 1.0f)
                .setExitTranslation(1, 500, new float[]{-50.0f, 800.0f})
                .setExitFade(500, 1.0f, 0.0f)
                .setOverlayClickable(false)
                .setDismissOnTouch(true)
                .setTargetPadding(24, 24)
                .show();
    }
}
