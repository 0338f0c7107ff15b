// Small replacement for the LogPush SDK (not served): receives an opened push's custom field.
package net.p_lucky.logpush;

import org.json.JSONObject;

public interface CustomFieldHandler {
    void handleCustomField(JSONObject customField);
}
