/*
 * Serializable data model for the activation flow, filled by Jackson from JSON: a list of pages,
 * i18n values and optional left and right footer actions. Pages, footers and form fields keep
 * their kind as a raw string and convert it on demand through enum lookups that fall back to
 * Unknown. Form fields sort by their numeric order.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ActivationInfo implements Serializable {
    @JsonProperty("pages")
    public List<ActivationType> pages;

    @JsonProperty("i18n")
    public Map<String, Object> i18n;

    @JsonProperty("left_footer_action")
    public Footer leftFooter;

    @JsonProperty("right_footer_action")
    public Footer rightFooter;

    /**
     * Each constant's id is the exact JSON string for a page type.
     */
    public static enum Type implements Serializable {
        Text("text"),
        Standard("standard"),
        ThirdPartyLogin("third_party_login"),
        Unknown("unknown");

        public String id;

        private Type(String id) {
            this.id = id;
        }

        /**
         * Scans the constants and compares ids with equals, so matching is case-sensitive and a
         * null or unrecognised value returns Unknown; "third_party_login" gives ThirdPartyLogin,
         * while "Text" gives Unknown.
         */
        public static Type fromString(String value) {
            for (Type t : Type.values()) {
                if (t.id.equals(value)) {
                    return t;
                }
            }

            return Unknown;
        }
    }

    /**
     * Footer action; the fields that apply depend on its type, e.g. url for Url and email, subject
     * and body for Email.
     */
    public static class Footer implements Serializable {
        @JsonProperty("type")
        public String type;

        @JsonProperty("title")
        public String title;

        @JsonProperty("url")
        public String url;

        @JsonProperty("email")
        public String email;

        @JsonProperty("subject")
        public String subject;

        @JsonProperty("body")
        public String body;

        @JsonProperty("error")
        public String error;

        public static enum FooterType implements Serializable {
            Email("email"),
            Url("url"),
            Unknown("unknown");

            public String id;

            FooterType(String id) {
                this.id = id;
            }

            /**
             * Same lookup rule as Type.fromString: exact, case-sensitive id match, otherwise
             * Unknown.
             */
            public static FooterType fromString(String value) {
                for (FooterType t : FooterType.values()) {
                    if (t.id.equals(value)) {
                        return t;
                    }
                }

                return Unknown;
            }
        }

        /**
         * Converted from the stored string on every call, so changing type changes the result
         * immediately.
         */
        public FooterType getType() {
            return FooterType.fromString(type);
        }
    }

    public static class ActivationType implements Serializable {
        @JsonProperty("type")
        public String type;

        @JsonProperty("title")
        public String title;

        @JsonProperty("text")
        public String text;

        @JsonProperty("form_title")
        public String formTitle;

        @JsonProperty("endpoint")
        public String endpoint;

        /**
         * A primitive, so it is false when the JSON omits the key.
         */
        @JsonProperty("legacy_mode")
        public boolean legacy_mode;

        /**
         * Fields are held in a map, so their display order comes from each Field's order value
         * rather than from the map.
         */
        @JsonProperty("form")
        public Map<String, Field> form;

        public Type getType() {
            return Type.fromString(type);
        }
    }

    public static class Field implements Serializable, Comparable<Field> {
        @JsonProperty("type")
        public String type;

        /**
         * A primitive that defaults to 0 when absent, so fields without an order sort together at
         * 0.
         */
        @JsonProperty("order")
        public int order;

        @JsonProperty("title")
        public String title;

        @JsonProperty("placeholder")
        public String placeholder;

        @JsonProperty("values")
        public List<Value> values;

        public static enum FieldType implements Serializable {
            Textfield("textfield"),
            Number("number"),
            Password("password"),
            Email("email"),
            Select("select"),
            Unknown("unknown");

            public String id;

            FieldType(String id) {
                this.id = id;
            }

            /**
             * Returns Unknown for null or unmatched input, e.g. "Select" in capitals.
             */
            public static FieldType fromString(String e) {
                for (FieldType t : FieldType.values()) {
                    if (t.id.equals(e)) return t;
                }
                return Unknown;
            }
        }

        public FieldType getType() {
            return FieldType.fromString(type);
        }

        @Override
        public int compareTo(Field another) {
            // Sorts ascending by order: order 2 against 5 gives a negative result, so 2 comes
            // first; equal orders compare as 0, and Integer.compare cannot overflow the way
            // subtracting the values could.
            return Integer.compare(order, another.order);
        }
    }

    public static class Value implements Serializable {
        @JsonProperty("text")
        public String text;

        @JsonProperty("identifier")
        public String identifier;
    }
}
