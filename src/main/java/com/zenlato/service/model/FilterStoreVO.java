/*
 * Serializable filter for store searches, built through the nested Construtor, which implements
 * Builder. Gson serializes latitude, longitude, start and end under the names "lat", "lng",
 * "inicio" and "fim". The builder defaults distance to 40000 and start and end to 0. After
 * construction only category, coordinates and distance can be read or changed, because start and
 * end have no accessors.
 */
package com.zenlato.service.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FilterStoreVO implements Serializable {
    private Category category;
    @SerializedName("lat")
    private Double latitude;
    @SerializedName("lng")
    private Double longitude;
    private Integer distance;
    @SerializedName("inicio")
    private int start;
    @SerializedName("fim")
    private int end;


    public static class Construtor implements Builder<FilterStoreVO> {
        private Category category;
        private Double latitude;
        private Double longitude;
        /**
         * This default is used when addDistance is never called. Calling addDistance(null) stores
         * null, because the field is a boxed Integer.
         */
        private Integer distance = 40000;
        private int start;
        private int end;

        public Construtor addCategory(Category category) {
            this.category = category;
            return this;
        }

        public Construtor addLatitude(Double latitude) {
            this.latitude = latitude;
            return  this;
        }

        public Construtor addLongitude(Double longitude) {
            this.longitude = longitude;
            return  this;
        }

        public Construtor addDistance(Integer distance) {
            this.distance = distance;
            return  this;
        }

        /**
         * The argument is an Integer but the field is an int, so passing null throws a
         * NullPointerException when it is unboxed. The same holds for addEnd.
         */
        public Construtor addStart(Integer start) {
            this.start = start;
            return  this;
        }

        public Construtor addEnd(Integer end) {
            this.end = end;
            return  this;
        }

        @Override
        public FilterStoreVO create() {
            // Each call builds a new object from the builder's current values, so one builder can
            // produce several filters.
            return new FilterStoreVO(this.category,this.latitude,this.longitude,this.distance,this.start,this.end);
        }
    }

    /**
     * The constructor is package-private, so code outside this package has to go through
     * Construtor.create.
     */
    FilterStoreVO(Category category, Double latitude, Double longitude, Integer distance,int start,int end) {
        this.category = category;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
        this.start = start;
        this.end = end;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }
}
