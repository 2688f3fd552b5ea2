/*
 * Shows one stored conversation, found by the long conversation_id extra, with its name, number,
 * picture and a switch for its bubble. The switch and the icon get listener objects that are
 * handed this activity. Through the public getters, triggerCountUpdate and triggerSnackbar, those
 * listeners can read the data and update the screen. The count line sets the number of enabled
 * bubbles against UpdateUtils.getMaxBubblesAllowed. The database handle is taken in onCreate and
 * closed in onDestroy.
 */
package com.jaldara;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import unnamed.BubbleSettings;
import unnamed.Conversation;
import unnamed.ConversationInfoAnimateClickListener;
import unnamed.ConversationInfoToggleListener;
import unnamed.Database;
import unnamed.UpdateUtils;

/**
 * One conversation: its bubble switch and the count of enabled bubbles against the limit.
 */
public class ConversationInfoActivity extends AppCompatActivity {

    private Database database;
    private Conversation conversation;
    private SwitchCompat muteSwitch;
    private TextView countText;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_conversation_info);
        database = Database.getInstance();
        // A missing extra gives -1 as the rowId looked up; when no row matches, the screen
        // finishes at once.
        conversation = database.where(Conversation.class)
                .equalTo("rowId", getIntent().getLongExtra("conversation_id", -1)).findFirst();
        if (conversation == null) {
            finish();
            // Returning here leaves the views unset, but onDestroy still closes the database
            // opened above.
            return;
        }
        setTitle(conversation.getName());
        ((TextView) findViewById(R.id.info_name)).setText(conversation.getName());
        ((TextView) findViewById(R.id.info_number)).setText(conversation.getNumber());
        ImageView avatar = (ImageView) findViewById(R.id.info_avatar);
        if (conversation.getProfileImage() != null) {
            Glide.with(this).load(conversation.getProfileImage()).dontAnimate().into(avatar);
        } else {
            // Without a profile image, the avatar falls back to one of two drawables chosen by
            // isEnabled.
            avatar.setImageResource(conversation.isEnabled() ? R.drawable.ic_people_green : R.drawable.ic_person_green);
        }
        countText = (TextView) findViewById(R.id.info_count);
        muteSwitch = (SwitchCompat) findViewById(R.id.info_mute_switch);
        // The switch is on only for the ENABLED status; every other status shows it off.
        muteSwitch.setChecked(conversation.getBubbleStatus() == Conversation.BubbleStatus.ENABLED);
        // The listener is set after setChecked, so showing the stored status does not trigger it.
        muteSwitch.setOnCheckedChangeListener(new ConversationInfoToggleListener(this));
        findViewById(R.id.info_icon).setOnClickListener(new ConversationInfoAnimateClickListener(this));
        triggerCountUpdate();
    }

    @Override
    protected void onDestroy() {
        database.close();
        super.onDestroy();
    }

    public Database getDatabase() {
        return database;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public SwitchCompat getMuteSwitch() {
        return muteSwitch;
    }

    /**
     * The number of conversations whose bubble is enabled now.
     */
    public int getConversationCount() {
        // Counts rows with mStatus 1 across all conversations, not only this one, and runs a fresh
        // query on each call.
        return database.where(Conversation.class).equalTo("mStatus", Integer.valueOf(1)).findAll().size();
    }

    /**
     * Bubbles switched off in the settings lock every conversation's switch.
     */
    public boolean isLocked() {
        return !BubbleSettings.getInstance(this).isBubbleEnabled();
    }

    public void triggerCountUpdate() {
        // Fills bubbles_count with the current count and the limit, for example 3 and 5; it
        // reflects a status change only when called again afterwards.
        countText.setText(getString(R.string.bubbles_count, getConversationCount(), UpdateUtils.getMaxBubblesAllowed(this)));
    }

    public void triggerSnackbar() {
        // The snackbar is anchored on the switch's view.
        Snackbar.make(muteSwitch, R.string.bubbles_limit_reached, Snackbar.LENGTH_LONG).show();
    }
}
