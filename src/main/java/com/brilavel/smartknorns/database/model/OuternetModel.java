package com.brilavel.smartknorns.database.model;

/**
 * The reply of the public IP lookup in the network check, read with Gson: data holds the phone's
 * public IP and where it is.
 */
public class OuternetModel {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String ip;
        private String country;
        private String city;
        private String isp;

        public String getIp() {
            return ip;
        }

        public String getCountry() {
            return country;
        }

        public String getCity() {
            return city;
        }

        public String getIsp() {
            return isp;
        }
    }
}
