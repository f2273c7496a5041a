package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** Nur für Tests: setzt den Stand-in auf bezahlt (Käufe des Typs) oder mit null zurück auf unbezahlt. */
public final class TestBilling {
    public static void own(String type, Purchase... p) {
        BillingClient.testPurchases = type == null ? null : new HashMap<>();
        if (type != null) BillingClient.testPurchases.put(type, new ArrayList<>(Arrays.asList(p)));
    }
}
