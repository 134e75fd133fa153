/*
 * Holds four immutable strings, id, oCode, model and manufacturer, which the constructor sets once
 * and getters expose.
 */
package com.seldedex.android.support;

public class PartnerConfigV3 {
    public PartnerConfigV3(String id, String oCode, String model, String manufacturer) {
        this.id = id;
        this.oCode = oCode;
        this.model = model;
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    private final String model, manufacturer;

    public String getoCode() {
        return oCode;
    }

    private final String oCode;

    public String getId() {
        return id;
    }

    private final String id;

    @Override
    public String toString() {
        // The printed label reads "PartnerConfig", with fields in the order oCode, id, model,
        // manufacturer.
        return "PartnerConfig{" +
                "oCode='" + oCode + '\'' +
                ", id='" + id + '\'' +
                ", model='" + model + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                '}';
    }
}
