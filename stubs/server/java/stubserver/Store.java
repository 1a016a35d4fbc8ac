package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * State of the server stand-in: the catalogue read from seed.json and everything users make of it
 * (accounts, one-time codes, sessions per device, purchases, highlights, notes, tags, words,
 * Leitner cards, scores, favourite sounds). It lives in memory only; StubServer answers one
 * request at a time under this object's lock.
 */
final class Store {
    static final String HOST = "http://books.example/";
    /** A code sent by SMS is good for as long as the app's countdown runs: two minutes. */
    static final long CODE_LIFE = 2 * 60 * 1000;
    /** A code sent by e-mail (numbers outside Iran) gets the app's longer countdown: five minutes. */
    static final long MAIL_CODE_LIFE = 5 * 60 * 1000;

    final JsonObject settings;
    final List<JsonObject> levels = new ArrayList<>();
    /** Level and sub-level by id; a sub-level carries its level's id as "parent". */
    final Map<Integer, JsonObject> categories = new HashMap<>();
    final Map<Integer, JsonObject> books = new LinkedHashMap<>();
    /** Paragraph by id, each with its book's id as "bookid". */
    final Map<Integer, JsonObject> paragraphs = new HashMap<>();
    /** Test and descriptive questions by id, each with its book's id as "book_id". */
    final Map<Integer, JsonObject> questions = new HashMap<>();
    final List<JsonObject> discountCodes = new ArrayList<>();
    final List<JsonObject> notifications = new ArrayList<>();
    final List<JsonObject> faq = new ArrayList<>();
    /** The offline dictionary: {id, kalameh, translate, fromlang, tolang}, "1" Persian, "3" Arabic. */
    final List<JsonObject> dictionary = new ArrayList<>();

    final Map<Integer, User> users = new LinkedHashMap<>();
    /** The last code sent to each phone number. */
    final Map<String, Code> codes = new HashMap<>();
    /** New numbers asked for by MobileChange, with the id of the user who moves to them. */
    final Map<String, Integer> moves = new HashMap<>();
    final Map<String, Factor> factors = new LinkedHashMap<>();
    /** Payments a test has marked paid that name no factor of ours (store purchases, setBookForUser). */
    final Set<String> paidElsewhere = new HashSet<>();

    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    Store(Path seedFile) throws IOException {
        JsonObject seed = JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject();
        settings = seed.getAsJsonObject("settings");
        for (JsonElement e : seed.getAsJsonArray("levels")) {
            JsonObject level = e.getAsJsonObject();
            levels.add(level);
            categories.put(level.get("id").getAsInt(), level);
            for (JsonElement s : level.getAsJsonArray("sub_levels")) {
                s.getAsJsonObject().addProperty("parent", level.get("id").getAsInt());
                categories.put(s.getAsJsonObject().get("id").getAsInt(), s.getAsJsonObject());
            }
        }
        for (JsonElement e : seed.getAsJsonArray("books")) {
            JsonObject book = e.getAsJsonObject();
            int id = book.get("id").getAsInt();
            books.put(id, book);
            for (JsonElement page : book.getAsJsonArray("pages")) {
                for (JsonElement p : page.getAsJsonArray()) {
                    p.getAsJsonObject().addProperty("bookid", id);
                    paragraphs.put(p.getAsJsonObject().get("id").getAsInt(), p.getAsJsonObject());
                }
            }
            for (String kind : new String[]{"tests", "tashrihi"}) {
                for (JsonElement q : list(book, kind)) {
                    q.getAsJsonObject().addProperty("book_id", id);
                    questions.put(q.getAsJsonObject().get("id").getAsInt(), q.getAsJsonObject());
                }
            }
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User u = addUser(e.getAsJsonObject().get("tel").getAsString());
            u.profile.add("username", e.getAsJsonObject().get("username"));
            u.password = e.getAsJsonObject().get("password").getAsString();
        }
        seed.getAsJsonArray("discount_codes").forEach(e -> discountCodes.add(e.getAsJsonObject()));
        long now = System.currentTimeMillis();
        seed.getAsJsonArray("notifications").forEach(e -> {
            JsonObject n = e.getAsJsonObject();
            n.addProperty("time", now - n.get("days_ago").getAsLong() * 86400000L);
            notifications.add(n);
        });
        seed.getAsJsonArray("questions").forEach(e -> {
            e.getAsJsonObject().addProperty("regdate", date(now));
            faq.add(e.getAsJsonObject());
        });
        seed.getAsJsonArray("dictionary").forEach(e -> dictionary.add(e.getAsJsonObject()));
    }

    static final class User {
        final int id;
        String tel;
        String password;
        /** When the user last proved who they are by password (login), which lets MobileChange in. */
        long passwordLogin;
        /** Profile fields as Tools.setData reads them; a new user has gender 0 and nulls. */
        final JsonObject profile = new JsonObject();
        byte[] avatar;
        final Set<Integer> books = new TreeSet<>();
        final Map<Integer, Device> devices = new LinkedHashMap<>();
        /** Tokens of devices signed out by ForceLogOut: getUserMobile and logout still answer them. */
        final Set<String> removed = new HashSet<>();
        final Map<Integer, JsonObject> highlights = new LinkedHashMap<>();
        final Map<Integer, JsonObject> notes = new LinkedHashMap<>();
        final Map<Integer, JsonObject> tags = new LinkedHashMap<>();
        final Map<Integer, JsonObject> words = new LinkedHashMap<>();
        /** Better translations the user sent for saved words (SuggestTranslate). */
        final List<JsonObject> suggestions = new ArrayList<>();
        final Map<Integer, JsonObject> cards = new LinkedHashMap<>();
        /** Favourite sounds by paragraph id. */
        final Map<Integer, JsonObject> sounds = new LinkedHashMap<>();
        final List<JsonObject> scores = new ArrayList<>();
        final Set<String> usedCodes = new HashSet<>();
        String rating;

        User(int id, String tel, String date) {
            this.id = id;
            this.tel = tel;
            for (String f : new String[]{"displayname", "fullname", "age", "email", "national_code", "birthday",
                    "city", "state", "country", "postal_code", "address"}) {
                profile.add(f, JsonNull.INSTANCE);
            }
            profile.addProperty("username", tel);
            profile.addProperty("gender", 0);
            profile.addProperty("date", date);
        }

        String username() {
            return profile.get("username").getAsString();
        }
    }

    /** One signed-in device of a user: its session token and what the app said about it. */
    static final class Device {
        final int id;
        final String token;
        String model, android, appVer;

        Device(int id, String token) {
            this.id = id;
            this.token = token;
        }
    }

    /** A one-time code as sent, with the device that asked for it and the address it was mailed to. */
    static final class Code {
        final String code;
        final long sent;
        final String model, android, appVer;
        /** The e-mail address the code went to; null when it went by SMS. */
        String mailTo;

        Code(String code, long sent, String model, String android, String appVer) {
            this.code = code;
            this.sent = sent;
            this.model = model;
            this.android = android;
            this.appVer = appVer;
        }

        long life() {
            return mailTo == null ? CODE_LIFE : MAIL_CODE_LIFE;
        }
    }

    /** A purchase waiting on the payment page; its books are the user's once it is paid. */
    static final class Factor {
        final String id;
        final User user;
        final List<Integer> books;
        final int price;
        final String code;
        boolean paid;

        Factor(String id, User user, List<Integer> books, int price, String code) {
            this.id = id;
            this.user = user;
            this.books = books;
            this.price = price;
            this.code = code;
        }
    }

    int newId() {
        return nextId++;
    }

    String newCode() {
        return String.valueOf(1000 + random.nextInt(9000));
    }

    String newToken() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 16; i++) s.append(String.format("%02x", random.nextInt(256)));
        return s.toString();
    }

    /** A user by phone number, or by username (the app sends either as "mac"). */
    User user(String mac) {
        if (mac == null || mac.isEmpty()) return null;
        for (User u : users.values()) if (mac.equals(u.tel)) return u;
        for (User u : users.values()) if (mac.equals(u.username())) return u;
        return null;
    }

    User addUser(String tel) {
        User u = new User(newId(), tel, date(System.currentTimeMillis()));
        users.put(u.id, u);
        return u;
    }

    /** The user as VerifySMS and updateProfile give it (Tools.setData reads every field). */
    JsonObject userJson(User u) {
        JsonObject o = u.profile.deepCopy();
        o.addProperty("id", u.id);
        o.addProperty("tel", u.tel);
        o.addProperty("avatar", "files/avatars/" + u.id + ".png");
        return o;
    }

    boolean owns(User u, int bookId) {
        return price(bookId) == 0 || (u != null && u.books.contains(bookId));
    }

    int price(int bookId) {
        return books.get(bookId).get("price").getAsInt();
    }

    /** Book ids of a level (all its sub-levels) or of one sub-level; null for an unknown id. */
    List<Integer> booksOf(int category) {
        JsonObject c = categories.get(category);
        if (c == null) return null;
        List<Integer> ids = new ArrayList<>();
        for (JsonObject b : books.values()) {
            int sub = b.get("sub_level").getAsInt();
            if (sub == category || categories.get(sub).get("parent").getAsInt() == category) ids.add(b.get("id").getAsInt());
        }
        return ids;
    }

    /** The ids among these books that the user does not have yet. */
    List<Integer> unowned(User u, Collection<Integer> ids) {
        List<Integer> out = new ArrayList<>();
        for (int id : ids) if (!u.books.contains(id)) out.add(id);
        return out;
    }

    /** A discount code the user may still use, or null. */
    JsonObject discount(User u, String code) {
        if (code == null || code.trim().isEmpty() || u.usedCodes.contains(code.trim())) return null;
        for (JsonObject d : discountCodes) if (d.get("code").getAsString().equals(code.trim())) return d;
        return null;
    }

    void grant(User u, Collection<Integer> ids, String code) {
        u.books.addAll(ids);
        if (code != null && discount(u, code) != null) u.usedCodes.add(code.trim());
    }

    /** Book JSON as the app's Book model reads it (Gson), computed from the seed entry. */
    JsonObject bookJson(int id) {
        JsonObject b = books.get(id);
        JsonObject sub = categories.get(b.get("sub_level").getAsInt());
        JsonObject level = categories.get(sub.get("parent").getAsInt());
        boolean sound = false, description = false;
        for (JsonObject p : paragraphsOf(b)) {
            sound |= p.has("sound");
            description |= p.has("description");
        }
        int price = b.get("price").getAsInt();
        String cover = "files/covers/" + id + ".png";
        return Json.obj("id", id, "title", b.get("title"), "image", 0, "cover", HOST + cover, "thumb", cover,
                "author", b.get("author"), "date_modified", b.get("date_modified"),
                "category", sub.get("id"), "category_name", sub.get("name"),
                "sath", level.get("id"), "sath_name", level.get("name"),
                "price", String.valueOf(price), "free", price == 0 ? 1 : 0, "excerpt", b.get("excerpt"),
                "has_sound", String.valueOf(sound), "music", sound ? 1 : 0,
                "has_description", String.valueOf(description), "des", description ? 1 : 0,
                "has_test", String.valueOf(list(b, "tests").size() > 0),
                "has_tashrihi", String.valueOf(list(b, "tashrihi").size() > 0),
                "isvideo", "0", "allowpage", "3", "allowbuy", "1",
                "need_update", b.has("need_update") ? b.get("need_update").getAsString() : "0",
                "pagecount", b.getAsJsonArray("pages").size(), "sample_questions", new JsonArray(), "startpage", "1",
                "finaltest", b.get("finaltest"), "timesecond", b.get("timesecond"), "acceptpercent", b.get("acceptpercent"));
    }

    JsonArray booksJson(Collection<Integer> ids) {
        JsonArray a = new JsonArray();
        for (int id : ids) a.add(bookJson(id));
        return a;
    }

    List<JsonObject> paragraphsOf(JsonObject book) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement page : book.getAsJsonArray("pages")) {
            for (JsonElement p : page.getAsJsonArray()) out.add(p.getAsJsonObject());
        }
        return out;
    }

    static JsonArray list(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    /** A question as the Leitner list gives it in "data": the test or descriptive question itself. */
    JsonElement question(String id) {
        try {
            JsonObject q = questions.get(Integer.parseInt(id.trim()));
            return q == null ? JsonNull.INSTANCE : q;
        } catch (NumberFormatException e) {
            return JsonNull.INSTANCE;
        }
    }

    static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /** The Persian (solar hijri) date of a time, "1403/01/01". */
    static String persianDate(long time) {
        String[] g = new SimpleDateFormat("yyyy-M-d", Locale.US).format(new Date(time)).split("-");
        int gy = Integer.parseInt(g[0]), gm = Integer.parseInt(g[1]), gd = Integer.parseInt(g[2]);
        int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + before[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        long jd = 1 + (days < 186 ? days % 31 : (days - 186) % 30);
        return String.format(Locale.US, "%d/%02d/%02d", jy, jm, jd);
    }

    /** A form value as a JSON number when it is one ("22.5", "3"), else as the string. */
    static JsonPrimitive number(String s) {
        try {
            double d = Double.parseDouble(s);
            return d == Math.rint(d) ? new JsonPrimitive((long) d) : new JsonPrimitive(d);
        } catch (NumberFormatException | NullPointerException e) {
            return new JsonPrimitive(0);
        }
    }
}
