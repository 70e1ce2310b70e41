/*
 * Turns a JSON string into a RolloutParameter, and at class load builds one shared TaskDispatcher
 * from a serializer configuration that binds this class and RolloutParameter.
 */
package rollout;

import app.dispatch.TaskDispatcher;
import serialization.SerializerConfig;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RolloutParameterParser {

    /**
     * Assigned exactly once in the static block below and shared by all callers; being final, it
     * cannot be replaced later.
     */
    public static final TaskDispatcher classMapping;

    static {
        final SerializerConfig options = new SerializerConfig();
        options.bind(RolloutParameterParser.class, Logger2.INSTANCE);
        options.bind(RolloutParameter.class, Logger2.INSTANCE);
        classMapping = new TaskDispatcher(options, 19);
    }

    /**
     * Each getString or getLong throws JSONException when its key is absent, so a missing field
     * aborts parsing and no partial object is returned.
     */
    public static RolloutParameter fromJson(final String raw) throws JSONException {
        final JSONObject data = new JSONObject(raw);
        final String rolloutId = data.getString("rolloutId");
        final String parameterKey = data.getString("parameterKey");
        final String parameterValue = data.getString("parameterValue");
        final String variantId = data.getString("variantId");
        final long templateVersion = data.getLong("templateVersion");

        // Values longer than 256 characters are cut to their first 256: a 300-character value
        // keeps 256, a 256-character value passes unchanged. Note the constructor takes
        // templateVersion first.
        return new RolloutParameter(templateVersion, rolloutId, parameterKey, parameterValue.length() > 256 ? parameterValue.substring(0, 256) : parameterValue, variantId);
    }
}
