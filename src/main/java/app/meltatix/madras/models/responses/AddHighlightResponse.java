package app.meltatix.madras.models.responses;

/**
 * Answer of api/v2/addHighlight: done, and the server id of the stored highlight in data.insert_id.
 */
public class AddHighlightResponse {
    private boolean done;
    private Data data;

    public boolean isDone() {
        return done;
    }

    /**
     * Null when the answer has no data object, so check it before calling getInsert_id.
     */
    public Data getData() {
        return data;
    }

    public static class Data {
        private int insert_id;

        public int getInsert_id() {
            return insert_id;
        }
    }
}
