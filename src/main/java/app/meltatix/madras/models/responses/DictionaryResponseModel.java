package app.meltatix.madras.models.responses;

import java.util.List;

/**
 * The server's dictionary for offline use: msg lists its entries, each a word (kalameh) with its
 * translation and the language pair (fromlang/tolang, "1" = Persian, "3" = Arabic).
 */
public class DictionaryResponseModel {
    private boolean done;
    private List<Msg> msg;

    public boolean isDone() {
        return done;
    }

    /**
     * Null or empty when the server sends nothing; the settings screen treats both as a failed
     * download.
     */
    public List<Msg> getMsg() {
        return msg;
    }

    public static class Msg {
        private int id;
        private String kalameh;
        private String translate;
        /**
         * The codes arrive as strings, so compare them with "1" and "3", not with numbers.
         */
        private String fromlang;
        private String tolang;

        public int getId() {
            return id;
        }

        public String getKalameh() {
            return kalameh;
        }

        public String getTranslate() {
            return translate;
        }

        public String getFromlang() {
            return fromlang;
        }

        public String getTolang() {
            return tolang;
        }
    }
}
