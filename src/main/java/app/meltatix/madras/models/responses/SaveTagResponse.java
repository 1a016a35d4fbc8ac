package app.meltatix.madras.models.responses;

import com.google.gson.JsonElement;

/**
 * Answer of SaveAzmoon; callers only log done and msg, so msg is kept in whatever JSON form it has.
 */
public class SaveTagResponse {
    /**
     * Boxed, so a missing done stays null, and unboxing it to boolean throws.
     */
    private Boolean done;
    private JsonElement msg;

    public Boolean getDone() {
        return done;
    }

    public JsonElement getMsg() {
        return msg;
    }
}
