package unnamed;

import timber.log.Timber;

public class ConversationMigration implements DatabaseMigration {
    @Override
    public void migrate(DynamicDatabase realm, long oldVersion, long newVersion) {

        Timber.d("Trying migration - oldVersion: %d,newVersion: %d",oldVersion,newVersion);

        // The dynamic database exposes an editable schema
        DatabaseSchema schema = realm.getSchema();

        // Version 0 stored an image key; replace it with the raw profile image
        if(oldVersion == 0){
            // Existing mImageKey values are dropped and mProfileImage starts empty on every row.
            schema.get("Conversation").removeField("mImageKey").addField("mProfileImage",byte[].class);
            // Each step moves oldVersion up one, so later version checks can run in order.
            oldVersion ++;
        }
    }
}
