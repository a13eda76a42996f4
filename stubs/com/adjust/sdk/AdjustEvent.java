/*
 * Holds a token and optional revenue, both printed by toString.
 */
package com.adjust.sdk;

/**
 * Stand-in for Adjust's event: its token and revenue.
 */
public class AdjustEvent {

    public final String token;
    public Double revenue;
    public String currency;

    public AdjustEvent(String token) {
        this.token = token;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    @Override
    public String toString() {
        return token + (revenue == null ? "" : " " + revenue + " " + currency);
    }
}
