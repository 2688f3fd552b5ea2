/*
 * Shows all Conversation rows in a vertical RecyclerView with dividers and extra space below the
 * last item. The rows come through a ConversationAdapter, which also gets a click listener holding
 * this activity. The database handle taken in onCreate stays open while the adapter uses the query
 * result, and it is closed in onDestroy.
 */
package com.jaldara;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import unnamed.BottomSpacingDecoration;
import unnamed.Conversation;
import unnamed.ConversationAdapter;
import unnamed.ConversationsItemClickListener;
import unnamed.Database;
import unnamed.DividerItemDecoration;

/**
 * Lists every stored conversation; the list follows the stored data by itself.
 */
public class ConversationsActivity extends AppCompatActivity {

    private Database database;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_conversations);
        database = Database.getInstance();
        RecyclerView list = (RecyclerView) findViewById(R.id.conversations_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DividerItemDecoration(this, R.drawable.divider));
        // The bottom spacing is read from a dimension resource, already converted to pixels.
        list.addItemDecoration(new BottomSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.list_bottom_spacing)));
        list.setAdapter(new ConversationAdapter(this, database.where(Conversation.class).findAll(),
                new ConversationsItemClickListener(this)));
    }

    @Override
    protected void onDestroy() {
        database.close();
        super.onDestroy();
    }
}
