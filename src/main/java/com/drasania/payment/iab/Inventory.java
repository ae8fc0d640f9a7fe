package com.drasania.payment.iab;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The owned purchases, by sku. The bean reads it on the main and the background thread. */
public class Inventory {
    /**
     * Synchronized because it is read on two threads. Each sku holds one purchase; adding a
     * purchase with the same sku replaces it.
     */
    private final Map<String, Purchase> mPurchases = Collections.synchronizedMap(new HashMap<>());

    public Purchase getPurchase(String sku) { return mPurchases.get(sku); }
    public boolean hasPurchase(String sku) { return mPurchases.containsKey(sku); }
    public void addPurchase(Purchase p) { mPurchases.put(p.getSku(), p); }
    public void erasePurchase(String sku) { mPurchases.remove(sku); }
}
