package com.velrilio.sdk.models;

public class BidPrice {

    private final String price;

    public BidPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
