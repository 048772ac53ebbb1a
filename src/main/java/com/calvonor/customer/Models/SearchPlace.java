/*
 * Mutable holder for a picked place. Setters fill the id, name, address and coordinates, but only
 * name, lat and lng have getters, so id and address are read only when the object is serialised.
 */
package com.calvonor.customer.Models;

/**
 * A place picked on the search screen. It travels between screens as Gson JSON under "place".
 */
public class SearchPlace {
    private String id;
    private String name;
    private String address;
    /**
     * lat and lng are plain doubles, so a coordinate of 0 cannot be told apart from one that was
     * never set.
     */
    private double lat;
    private double lng;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
