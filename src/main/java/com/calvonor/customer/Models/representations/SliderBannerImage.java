package com.calvonor.customer.Models.representations;

/**
 * A home slider banner as GET /config/slider lists it. Nothing reads its fields; the home slider
 * uses fixed image addresses.
 */
public class SliderBannerImage {
}
