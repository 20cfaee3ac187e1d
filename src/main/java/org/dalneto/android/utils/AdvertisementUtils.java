package org.dalneto.android.utils;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.dalneto.android.database.DBObject;

/**
 * Helper methods for managing the display and creation of advertisements on the schedule
 */
public class AdvertisementUtils {

    /**
     * Given a list of objects to display and a zero-based index specifying an offset from which ads should be
     * inserted, insert ads while maintaining that offset in between ads. Only positions within the original
     * size of the list are checked.
     *
     * For example: if a list is provided as such:
     * [0,1,2,3,4] along with an adIndex of 1, the new list would look like:
     * [0,A,1,A,2,3,4]
     *
     * @param list list that needs injections
     * @param adInstance instance of the ad that needs to be inserted
     * @param adIndex zero based index used as a starting point and an interval
     * @return the size of the list after insertion
     */
    public static int insertAdvertisements(List<? extends DBObject> list, DBObject adInstance, int adIndex) {
        // The size is read once, so only positions within the original length are checked even
        // though the list grows as ads are added.
        int size = list.size();
        int i = adIndex;
        while (i < size) {
            // An ad goes in only before an item with a non-null id. The index still advances
            // either way, so an item without an id just gets no ad in front of it.
            if (list.get(i).getId() != null) {
                list.add(i, adInstance.newInstance());
            }
            // Increase by adIndex + 1 as we now have added an advertisement into the list and need
            // to move past that index when we are checking again
            i += (adIndex + 1);
        }
        return list.size();
    }

    /**
     * Calculate how many ads would be inserted into a list
     *
     * @param items     list of items
     * @param itemsPerAdvertisement number of items per ad
     * @return number of ads needed
     */
    public static int numAdsToInsert(List<? extends DBObject> items, int itemsPerAdvertisement) {
        int count = 0;

        // This mirrors the stepping in insertAdvertisements without changing the list. For
        // example, 5 items with 1 item per ad gives positions 1 and 3, so 2 ads. The loop ends
        // only if itemsPerAdvertisement + 1 is positive.
        int i = itemsPerAdvertisement;
        while (i < items.size()) {
            count++;
            i += (itemsPerAdvertisement + 1);
        }

        return count;
    }

    /**
     * Configures and sets an advertisement view with a corresponding listener
     *
     * @param context application context
     * @param publisherAdView view that should be kept as a reference
     * @param publisherAdListener listener that will be notified from events of this view
     */
    public static void setupAdView(final Context context, final PublisherAdView publisherAdView, @Nullable final AdListener publisherAdListener) {
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        publisherAdView.loadAd(adRequest);
        // The listener may be null, which leaves the view without one.
        publisherAdView.setAdListener(publisherAdListener);
    }


    private static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            // getBytes uses the platform default charset, so the hash depends on that encoding for
            // non-ASCII input.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (byte aMessageDigest : messageDigest) {
                // Masking turns the signed byte into a value from 0 to 255.
                int h = aMessageDigest & 0xFF;
                // Adding 0x100 always gives three hex digits, and the substring keeps the last
                // two. For example, 0x0A becomes "10a" and then "0a", so small bytes keep their
                // leading zero.
                hexString.append(Integer.toHexString(0x100 + h).substring(1,3));

            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            // Returns null when the MD5 algorithm is not available.
            return null;
        }
    }
}
