package com.galvovel.izurvive;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.BillingServiceStandIn;

import org.robolectric.RuntimeEnvironment;

/**
 * The host's part that a device would do: the store app's billing service is bound when the app
 * asks for it.
 */
public class Host {

    public static BillingServiceStandIn billingService;

    public static void install() {
        billingService = new BillingServiceStandIn();
        Intent bind = new Intent(BillingServiceStandIn.BIND_ACTION).setPackage(BillingServiceStandIn.PACKAGE);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(BillingServiceStandIn.PACKAGE, "InAppBillingService"), billingService);
    }
}
