/*
 * Looks up a phone number by exact display-name match in the contacts provider. Returns the first
 * non-null number found, or the name itself when no row has a number or the query returns no
 * cursor.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

public class ContactNameResolver {

    public static String resolveContactName(String contactName, Context mContext) {
        final String SELECTION = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " = ?";
        // String.valueOf turns a null name into the text "null", so the query never receives a
        // null argument.
        final String[] SELECTION_ARGS = new String[]{String.valueOf(contactName)};
        // Querying the table ContactsContract.CommonDataKinds.Phone
        final String[] PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor people = mContext.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, SELECTION, SELECTION_ARGS,
                null);
        String phoneNumber = null;

        // Iterate through the cursor
        if (people != null) {
            // Stops at the first row with a non-null number; rows whose number is null are passed
            // over.
            while (people.moveToNext() && phoneNumber == null) {
                // columnIndex = 0 in this case because we specified only one
                // column in the projection above
                phoneNumber = people.getString(0);
            }
            people.close();
        }

        if (phoneNumber != null) {
            return phoneNumber;
        }

        // Callers get a String either way. For example, "Ana" with no phone row comes back as
        // "Ana".
        return contactName;
    }
}
