/*
 * Holds the lookup's result code beside a nested Result with province and city. The code is a
 * String, so success is tested by text equality, not by number.
 */
package com.zenlefen.car.model;

/**
 * The answer of the phone-number location lookup (not a BaseEntity): resultcode "200" on success.
 */
public class PhoneAddress {

    private String resultcode;
    private Result result;

    public String getResultcode() {
        return resultcode;
    }

    public void setResultcode(String resultcode) {
        this.resultcode = resultcode;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * Static nested, so a Result needs no enclosing PhoneAddress to exist; both of its fields are
     * plain text.
     */
    public static class Result {

        private String province;
        private String city;

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }
    }
}
