/*
 * Builds the JSON body of an ad request from immutable value objects, each filled in through its
 * own chained builder. The request holds the API key, spot id, mediation, SDK name and version,
 * client time and user feature, plus a device section (with nested screen and sensor parts) and an
 * app section. Calling a() on the request calls a() on the device and app objects in turn, and the
 * device calls a() on its screen and sensor parts. So those four must be set before serialising,
 * or a NullPointerException follows.
 */
package net.nend.android.internal.c.e;

import android.text.TextUtils;

import net.nend.android.NendAdUserFeature;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable request; its constructor is private, so instances come only from the nested builder b.
 */
class d {

    private final int a;
    private final String b;
    private final c c;
    private final a d;
    private final String e;
    private final String f;
    private final String g;
    private final long h;
    private final NendAdUserFeature i;

    /**
     * Copies every builder field once, so later setter calls on the same builder do not change
     * this instance.
     */
    private d(b builder) {
        a = builder.c;
        b = builder.d;
        c = builder.e;
        d = builder.f;
        e = builder.g;
        f = builder.h;
        g = builder.i;
        h = builder.j;
        i = builder.k;
    }

    /**
     * With Android's JSONObject, put with a null value removes the key and putOpt skips nulls. So
     * a missing API key, SDK name, SDK version, mediation or feature leaves that key out. Field c
     * (device) and field d (app) are dereferenced directly and must be non-null.
     */
    JSONObject a() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("apiKey", b);
        result.put("adspotId", a);
        result.put("device", c.a());
        result.put("app", d.a());
        result.putOpt("mediation", e);
        result.put("sdk", f);
        result.put("sdkVer", g);
        result.put("clientTime", h);
        result.putOpt("feature", i != null ? i.toJson() : null);
        return result;
    }

    /**
     * Each setter stores its value and returns this for chaining; anything never set keeps the
     * Java default (0 or null) when a() builds. Overloads are picked by argument type: a(5) sets
     * the spot id, a(5L) sets the client time, a("x") sets the API key.
     */
    static class b {
        /**
         * Fresh device and app builders, one of each per request builder.
         */
        final c.a a = new c.a();
        final a.a_2 b = new a.a_2();

        private int c;
        private String d;
        private c e;
        private a f;
        private String g;
        private String h;
        private String i;
        private long j;
        private NendAdUserFeature k;

        b a(int adspotId) {
            this.c = adspotId;
            return this;
        }

        b a(String apiKey) {
            this.d = apiKey;
            return this;
        }

        b a(c deviceInfo) {
            this.e = deviceInfo;
            return this;
        }

        b a(a appInfo) {
            this.f = appInfo;
            return this;
        }

        /**
         * Null or empty strings are ignored, so an earlier value survives and, with none set, the
         * mediation key is omitted.
         */
        b b(String mediation) {
            if (!TextUtils.isEmpty(mediation)) {
                this.g = mediation;
            }
            return this;
        }

        b c(String sdkName) {
            this.h = sdkName;
            return this;
        }

        b d(String sdkVersion) {
            this.i = sdkVersion;
            return this;
        }

        /**
         * Only a long argument reaches this overload; an int literal would set the spot id
         * instead.
         */
        b a(long clientTime) {
            this.j = clientTime;
            return this;
        }

        b a(NendAdUserFeature feature) {
            this.k = feature;
            return this;
        }

        d a() {
            return new d(this);
        }
    }

    /**
     * Device section of the request, built through nested builder a.
     */
    static class c {

        private final int a;
        private final String b;
        private final String c;
        private final String d;
        private final String e;
        private final String f;
        private final int g;
        private final b h;
        private final c_2 i;
        private final int j;
        private final String k;
        private final boolean l;

        private c(a builder) {
            a = builder.a;
            b = builder.b;
            c = builder.c;
            d = builder.d;
            e = builder.e;
            f = builder.f;
            g = builder.g;
            h = builder.h;
            i = builder.i;
            j = builder.j;
            k = builder.k;
            l = builder.l;
        }

        /**
         * The int fields and the boolean isWifi are autoboxed and never null, so their keys are
         * always written. gaid and carrier are omitted when null. Screen h and sensor i must be
         * set because their a() is called directly, and the sensor key vanishes when that call
         * returns null.
         */
        JSONObject a() throws JSONException {
            JSONObject result = new JSONObject();
            result.put("os", a);
            result.put("osVer", b);
            result.put("model", c);
            result.put("userAgent", d);
            result.putOpt("gaid", e);
            result.put("language", f);
            result.put("orientation", g);
            result.putOpt("screen", h.a());
            result.putOpt("sensor", i.a());
            result.put("mediaVol", j);
            result.putOpt("carrier", k);
            result.putOpt("isWifi", l);
            return result;
        }

        /**
         * Chained builder whose overloads differ only by type: a(int) sets os, a(String) the OS
         * version, b(int) orientation, b(String) model, c(int) volume, c(String) user agent.
         */
        static class a {
            private int a;
            private String b;
            private String c;
            private String d;
            private String e;
            private String f;
            private int g;
            private b h;
            private c_2 i;
            private int j;
            private String k;
            private boolean l;

            a a(int os) {
                this.a = os;
                return this;
            }

            a a(String version) {
                this.b = version;
                return this;
            }

            a b(String model) {
                // A null model becomes "", so the model key is always present in the output.
                this.c = model == null ? "" : model;
                return this;
            }

            a b(int orientation) {
                this.g = orientation;
                return this;
            }

            a c(String agent) {
                this.d = agent;
                return this;
            }

            a c(int volume) {
                this.j = volume;
                return this;
            }

            a d(String gaid) {
                // Null or empty ids are ignored, leaving any earlier id or, if none, no gaid key.
                if (!TextUtils.isEmpty(gaid)) {
                    this.e = gaid;
                }
                return this;
            }

            a e(String language) {
                this.f = language;
                return this;
            }

            a f(String carrier) {
                this.k = carrier;
                return this;
            }

            a a(boolean isWifi) {
                this.l = isWifi;
                return this;
            }

            a a(b screenInfo) {
                this.h = screenInfo;
                return this;
            }

            a a(c_2 sensorInfo) {
                this.i = sensorInfo;
                return this;
            }

            c a() {
                return new c(this);
            }
        }

        /**
         * Screen size part of the device section; both values are always written, defaulting to 0
         * when unset.
         */
        static class b {

            private final int a;
            private final int b;

            private b(a builder) {
                a = builder.a;
                b = builder.b;
            }

            JSONObject a() throws JSONException {
                JSONObject result = new JSONObject();
                result.put("width", a);
                result.put("height", b);
                return result;
            }

            static class a {
                private int a;
                private int b;

                a a(int width) {
                    this.a = width;
                    return this;
                }

                a b(int height) {
                    this.b = height;
                    return this;
                }

                b a() {
                    return new b(this);
                }
            }
        }

        /**
         * Optional sensor readings, each already a JSONObject supplied by the caller.
         */
        static class c_2 {

            private final JSONObject a;
            private final JSONObject b;
            private final JSONObject c;

            private c_2(a builder) {
                a = builder.a;
                b = builder.b;
                c = builder.c;
            }

            /**
             * Adds only the parts that were set. For example, with only geo set the result is
             * {"geo":{...}}. With none set it returns null instead of an empty object, and the
             * device's putOpt then drops the sensor key.
             */
            JSONObject a() throws JSONException {
                JSONObject result = new JSONObject();
                if (a != null) {
                    result.putOpt("attitude", a);
                }
                if (b != null) {
                    result.putOpt("air", b);
                }
                if (c != null) {
                    result.putOpt("geo", c);
                }
                return (result.length() > 0) ? result : null;
            }

            static class a {
                private JSONObject a;
                private JSONObject b;
                private JSONObject c;

                a a(JSONObject attitude) {
                    this.a = attitude;
                    return this;
                }

                a b(JSONObject air) {
                    this.b = air;
                    return this;
                }

                a c(JSONObject geo) {
                    this.c = geo;
                    return this;
                }

                c_2 a() {
                    return new c_2(this);
                }
            }
        }
    }

    /**
     * App section of the request, built through nested builder a_2.
     */
    static class a {

        private final String a;
        private final String b;
        private final String c;

        private a(a_2 builder) {
            a = builder.a;
            b = builder.b;
            c = builder.c;
        }

        /**
         * id and ver are removed when null; userId is left out when it was never set to a
         * non-empty value.
         */
        JSONObject a() throws JSONException {
            JSONObject result = new JSONObject();
            result.put("id", a);
            result.put("ver", b);
            result.putOpt("userId", c);
            return result;
        }

        static class a_2 {
            private String a;
            private String b;
            private String c;

            a_2 a(String id) {
                this.a = id;
                return this;
            }

            a_2 b(String version) {
                this.b = version;
                return this;
            }

            a_2 c(String userId) {
                // Empty or null user ids are ignored, so a previously set id is kept.
                if (!TextUtils.isEmpty(userId)) {
                    this.c = userId;
                }
                return this;
            }

            a a() {
                return new a(this);
            }
        }
    }
}
