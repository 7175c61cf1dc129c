// Stand-in for the in-app billing helper's product details, as the stand-in store lists them.
package com.solrafen.carlogoquiz.billing;

public class SkuDetails {

    private final String description;
    private final String price;

    SkuDetails(String description, String price) {
        this.description = description;
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }
}
