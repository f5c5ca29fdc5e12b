/*
 * Stand-in for the nend SDK's NendAdUserFeature: the user attributes an app may attach to an ad
 * request. It serializes only what its builder was given.
 */
package net.nend.android;

import org.json.JSONException;
import org.json.JSONObject;

public class NendAdUserFeature {

    private final Integer age;

    private NendAdUserFeature(Builder builder) {
        age = builder.age;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("age", age);
        return json;
    }

    public static class Builder {
        private Integer age;

        public Builder setAge(int age) {
            this.age = age;
            return this;
        }

        public NendAdUserFeature build() {
            return new NendAdUserFeature(this);
        }
    }
}
