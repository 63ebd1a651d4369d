package uk.co.calreno.teamfirst.models;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Models are filled from the API's JSON by field name. Serializable so they can travel in
 * Intents and Bundles.
 */
public class BaseModel implements Serializable {

    private static final String[] DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    public BaseModel() {
    }

    public BaseModel(JSONObject obj) throws JSONException, IllegalAccessException {
        hydrate(obj);
    }

    /**
     * Sets each public non-static int, double, String and Date field from the key of the same
     * name. Missing or null keys leave the field alone; other field types are left to the subclass.
     */
    protected void hydrate(JSONObject obj) throws JSONException, IllegalAccessException {

        for (Field field : getClass().getFields()) {

            String name = field.getName();

            if (Modifier.isStatic(field.getModifiers()) || !obj.has(name) || obj.isNull(name)) {
                continue;
            }

            Class<?> type = field.getType();

            if (type == int.class) {
                field.setInt(this, obj.getInt(name));
            } else if (type == double.class) {
                field.setDouble(this, obj.getDouble(name));
            } else if (type == String.class) {
                field.set(this, obj.getString(name));
            } else if (type == Date.class) {
                field.set(this, parseDate(obj.getString(name)));
            }
        }

    }

    // An unparsable date gives null.
    private static Date parseDate(String value) {

        for (String format : DATE_FORMATS) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(value);
            } catch (ParseException e) {
                // try the next format
            }
        }

        return null;
    }

}
