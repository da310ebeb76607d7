/*
 * Builds the AdMob request used by the banner and interstitial wrappers, and maps promo types to
 * ad types. Each request carries the listed test devices. Without consent it also carries the
 * non-personalized extras bundle.
 */
package com.dradario.xylophone.android.ads;

import android.os.Bundle;

import com.dradario.android.advt.Advt;
import com.dradario.android.advt.AdvtType;
import com.dradario.custoppromos.promos.promo.PromoType;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import java.util.Arrays;
import java.util.List;

public final class AdRequests {
    public static <T> AdRequest buildRequest(Advt<T> advt, boolean consent) {
        AdRequest.Builder builder = new AdRequest.Builder();
        // Without consent only non-personalized ads may be requested
        if (!consent) {
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        }
        // Every id in the list is added on every request, whether or not consent was given.
        for (String testDeviceId : testDeviceIds) {
            builder.addTestDevice(testDeviceId);
        }
        return builder.build();
    }

    /**
     * Only the two interstitial promo types have an ad type. Any other value returns null, so
     * callers must check for it.
     */
    public static AdvtType toAdvtType(PromoType promoType) {
        switch (promoType) {
            case INTERSTITIAL_STATIC:
                return AdvtType.INTERSTITIAL_STATIC;
            case INTERSTITIAL_VIDEO:
                return AdvtType.INTERSTITIAL_VIDEO;
            default:
                return null;
        }
    }

    /**
     * A fixed-size list from Arrays.asList, read on each buildRequest.
     */
    private static final List<String> testDeviceIds = Arrays.asList(
            "7FC07F7024E4F6CE7837F5FC9C04A9F6",
            "BEC8465F049F131BE52DCB41969FF3AE",
            "E8732EBC6DC0CE389C6CC6E905C1ABE5",
            "93ADD1FA75B1BDF4596966FA98C5824E",
            "FA8575ACB4493725AEDAF407D3B5A8A7",
            "F99854875CA22FF2946E3BB898A9B46B",
            "ED56A78A086778A39240A377B0307605",
            "328F49DBBABF4324EEBA802C862CFF24",
            "1F0DF0854310CD4703F37135292FB48E",
            "3CE83EDC4EAE89DBBB1FF10420C6AF3A"
    );
}
