/*
 * Checks that SaleChecker, on a device without the sale app, reports through onError exactly once
 * with "no success", never calls onResult, and writes no "turbo" key to the SharedPreferences file
 * named after the package.
 */
package com.dradario.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SaleCheckerTest {
    @Test
    public void withoutTheSaleAppNoSaleIsReportedAndNothingStored() {
        Application app = RuntimeEnvironment.getApplication();
        // Both callbacks append to one list, so the single-element assertion also proves onResult
        // was never called.
        List<String> errors = new ArrayList<>();
        new SaleChecker().checkSale(app, new SaleChecker.SaleListener() {
            @Override
            public void onResult(boolean success) {
                errors.add("result " + success);
            }

            @Override
            public void onError(String errorDetails) {
                errors.add(errorDetails);
            }
        });
        assertEquals(List.of("no success"), errors);
        assertFalse(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).contains("turbo"));
    }
}
