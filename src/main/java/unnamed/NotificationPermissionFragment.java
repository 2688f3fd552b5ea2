/*
 * Permission slide that asks for notification listener access. onCreateView wires the grant button
 * and the info icon to small listener classes, which call back into openNotificationSettings and
 * showNotificationInfo. onResume checks access again, so coming back from system settings switches
 * between the pending layout and the granted label. The PermissionSlide methods report the state
 * and show a toast when it is missing, and the ColoredSlide methods supply and apply the
 * background color.
 */
package unnamed;

import android.content.Intent;
import android.os.Build;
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

public class NotificationPermissionFragment extends Fragment implements ColoredSlide, PermissionSlide {

    private Button settingsButton;
    private ImageView icon;
    private RelativeLayout pendingLayout;
    private OverlayPermissionChecker permissionHelper;
    private TextView grantedLabel;

    public NotificationPermissionFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_notification_permission, container, false);
        // The checker is created together with the view, so isPermissionGranted and onResume rely
        // on onCreateView having run first.
        permissionHelper = new OverlayPermissionChecker(getActivity());
        settingsButton = (Button) view.findViewById(R.id.button_grant_notification_access);
        icon = (ImageView) view.findViewById(R.id.button_info);
        pendingLayout = (RelativeLayout) view.findViewById(R.id.notification_pending_layout);
        grantedLabel = (TextView) view.findViewById(R.id.notification_granted_text);
        settingsButton.setOnClickListener(new OpenNotificationSettingsClickListener(this));
        icon.setOnClickListener(new ShowNotificationInfoClickListener(this));
        return view;
    }

    @Override
    public int getSlideColor() {
        return ContextCompat.getColor(getActivity(), R.color.accentColor);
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
        return permissionHelper.isNotificationListenerEnabled();
    }

    @Override
    public void onPermissionMissing() {
        final Toast toast = Toast.makeText(getActivity(),R.string.toast_provide_permissions, Toast.LENGTH_SHORT);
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
        pendingLayout.setVisibility(permissionHelper.isNotificationListenerEnabled()?View.GONE:View.VISIBLE);
        grantedLabel.setVisibility(permissionHelper.isNotificationListenerEnabled()?View.VISIBLE:View.GONE);
    }

    void openNotificationSettings(){
        // Opens the system notification listener settings with request code 15; onActivityResult
        // only defers to the base class, and onResume refreshes the views when the user comes
        // back.
        if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP_MR1){
            startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 15);
        }else{
            startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS),15);
        }

    }

    void showNotificationInfo(){
        Timber.d("On Notification Permission Info click.", new Object[0]);
        //Set the guide for the Notification Permission
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent; the view is handed to the guide as its content.
        View content = inflater.inflate(R.layout.item_title_pageguide, null);
        TextView tvTitle = (TextView) content.findViewById(R.id.title);
        tvTitle.setText(getString(R.string.message_permission_description));
        // Anchors the guide to the info icon in the yellow_effect color, with the same durations,
        // translation arrays and padding as the overlay slide's guide.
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
