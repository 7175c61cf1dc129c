// Stand-in for the in-app billing helper's purchase: the product and the developer payload it was
// bought with.
package com.solrafen.carlogoquiz.billing;

public class Purchase {

    private final String sku;
    private final String developerPayload;

    /**
     * Holds no order ID, token or signature, which a real purchase carries.
     */
    Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase(" + sku + ")";
    }
}
