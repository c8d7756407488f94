package it.qualebex.qualebex.core.models.content.details;

import org.json.JSONObject;

/** An article's attributes: a JSON object of names and values. */
public class Attributes {
    private final JSONObject attributes;

    public Attributes(JSONObject attributes) {
        this.attributes = attributes;
    }

    public boolean hasName(String name) {
        return attributes.has(name);
    }

    public String getStringByName(String name) {
        return attributes.optString(name);
    }
}
