// Stand-in for the support library's Channel (com.android.support:support-tv-provider, not served): a row of the
// TV provider's channel table, of which the app asks whether the user keeps it browsable on the home screen.
package android.support.media.tv;

import android.database.Cursor;
import android.media.tv.TvContract;

public final class Channel {
    private final boolean browsable;

    private Channel(boolean browsable) {
        this.browsable = browsable;
    }

    /** The channel at the cursor's current row; a missing or null browsable column counts as not browsable. */
    public static Channel fromCursor(Cursor cursor) {
        int index = cursor.getColumnIndex(TvContract.Channels.COLUMN_BROWSABLE);
        boolean browsable = index >= 0 && !cursor.isNull(index) && cursor.getInt(index) == 1;
        return new Channel(browsable);
    }

    public boolean isBrowsable() {
        return browsable;
    }
}
