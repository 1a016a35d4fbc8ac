package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The routes of the server stand-in, each answered from the Store. Names, parameters and JSON
 * fields are the ones the app sends and reads: Ion calls under http://books.example/api/v2/, the
 * Retrofit endpoints the native library names under http://books.example/api/, and SaveAzmoon on
 * the two score hosts.
 *
 * A user is known by "mac" (phone number, or username) and "token" (the session VerifySMS gave
 * that device). The calls the app makes with the placeholder token "token" (Leitner cards, sound
 * parts, getExtraBook, SaveAzmoon, DeleteUserKalameh) know the user by the phone number alone.
 * A failure answers {"done":false,"msg":…} with an HTTP error status, plus an empty "data" where
 * the app reads a list without looking at "done".
 */
final class Routes {
    private static final String PHONE = "(\\+98|0)?9\\d{9}";
    private static final String MISSING = "اطلاعات ارسال‌شده کامل نیست";
    private static final String NO_USER = "کاربری با این شماره یافت نشد";
    private static final String NO_SESSION = "نشست شما معتبر نیست؛ دوباره وارد شوید";
    private static final String NO_BOOK = "کتاب یافت نشد";
    private static final String NO_ITEM = "مورد خواسته‌شده یافت نشد";
    private static final String BAD_DISCOUNT = "کد تخفیف معتبر نیست";
    private static final String WRONG_CODE = "کد وارد شده صحیح نیست";
    private static final String TAKEN = "شماره همراه جدید قبلا به ثبت رسیده است";

    /** An answer: HTTP status, content type and body. */
    static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** A failure answer, thrown from deep in a route. */
    static final class Fail extends RuntimeException {
        final int status;
        final JsonElement data;

        Fail(int status, String msg, JsonElement data) {
            super(msg);
            this.status = status;
            this.data = data;
        }
    }

    private final Store s;
    /** Where the SMS and mail gateways write the code they would send. */
    private final Consumer<String> sms;

    Routes(Store s, Consumer<String> sms) {
        this.s = s;
        this.sms = sms;
    }

    Answer answer(String host, String path, Map<String, String> p) {
        try {
            String[] seg = path.replaceFirst("^/+", "").split("/");
            boolean scores = host.equals("lessons-api.example") || host.equals("exam-service.example");
            if (scores || !host.equals("books.example")) {
                if (scores && path.equals("/api/v2/SaveAzmoon")) return json(200, v2("SaveAzmoon", new String[0], p));
                throw new Fail(404, NO_ITEM, null);
            }
            if (seg.length >= 5 && seg[0].equals("api") && seg[1].equals("v2") && seg[2].equals("getBook") && seg[4].equals("zip")) {
                return bookZip(seg);
            }
            if (seg.length >= 3 && seg[0].equals("api") && seg[1].equals("v2")) {
                return json(200, v2(seg[2], Arrays.copyOfRange(seg, 3, seg.length), p));
            }
            if (seg.length == 2 && seg[0].equals("api")) return json(200, retrofit(seg[1], p));
            return file(path.replaceFirst("^/+", ""));
        } catch (Fail f) {
            JsonObject o = Json.obj("done", false, "msg", f.getMessage());
            if (f.data != null) o.add("data", f.data);
            return json(f.status, o);
        }
    }

    private JsonObject v2(String name, String[] a, Map<String, String> p) {
        switch (name) {
            // Catalogue and settings, open to everyone.
            case "getSetting":
                return ok("data", Json.obj("app_last_version", s.settings.get("app_last_version"),
                        "app_min_version", s.settings.get("app_min_version"), "app_file", s.settings.get("app_file")), "msg", "");
            case "getCategoryArray":
                return a.length == 0 ? levels() : subLevels(a[0]);
            case "getCategoryBooks":
                return categoryBooks(a.length == 0 ? "" : a[0]);
            case "allbookList":
                return allBooks(p);
            case "getBookTest":
                return ok("test", Store.list(book(a.length == 0 ? "" : a[0]), "tests"));
            case "getBookTashrihi":
                return ok("tashrihi", Store.list(book(a.length == 0 ? "" : a[0]), "tashrihi"));
            case "getNotification":
                return notifications();
            case "getQuestion":
                return faq(p);
            case "getAllPayeh":
                return allPayeh();
            // Account.
            case "SendUserSMS":
                return sendUserSms(p);
            case "SendUserEmail":
                return sendUserEmail(p);
            case "SendSupportSMS":
                return sendSupportSms(p);
            case "VerifySMS":
                return verifySms(p);
            case "MobileChange":
                return mobileChange(p);
            case "ChangeMobile":
                return changeMobile(p);
            case "login":
                return login(p);
            case "getUserMobile":
                return devices(p);
            case "ForceLogOut":
                return forceLogOut(p);
            case "logout":
                return logout(p);
            case "UpdateAppVer": {
                Store.User u = session(p);
                device(u, p).appVer = need(p, "AppVer");
                return ok("msg", "نسخهٔ برنامه ثبت شد");
            }
            case "updateProfile":
                return updateProfile(p);
            // Purchases.
            case "getPrice":
                return price(a, p);
            case "buyBook":
                return buy(p);
            case "bookList":
                return ok("books", s.booksJson(session(p).books));
            case "setBookForUser":
                return setBookForUser(p);
            case "deleteDiscountCode": {
                Store.User u = session(p);
                String code = need(p, "code");
                if (s.discount(u, code) == null) throw new Fail(404, BAD_DISCOUNT, null);
                u.usedCodes.add(code.trim());
                return ok("msg", "کد تخفیف مصرف شد");
            }
            // Sounds.
            case "getPartData":
                return partData(p);
            case "getExtraBook":
                return extraBook(p);
            // Highlights, notes, tags, favourite sounds.
            case "HNS":
                return hns(p);
            case "Highlights":
                return highlights(p);
            case "Tags":
            case "tags": {
                Store.User u = session(p, new JsonArray());
                return ok("data", values(u.tags.values()));
            }
            case "addHighlight":
                return addHighlight(p);
            case "addHighTag":
                return addHighTag(p);
            case "deleteItem":
                return deleteItem(p);
            // Leitner cards.
            case "getLeitner":
                return leitner(p);
            case "getResetLeitner": {
                Store.User u = byPhone(p);
                int level = needInt(p, "level");
                for (JsonObject c : u.cards.values()) {
                    if (c.get("lid").getAsString().equals(p.getOrDefault("lid", "1"))) {
                        c.addProperty("level", level);
                        c.addProperty("readcount", 0);
                        c.add("readdate", JsonNull.INSTANCE);
                    }
                }
                return ok("msg", "جعبهٔ لایتنر از نو شروع شد");
            }
            case "addLeitner":
                return addLeitner(p);
            case "delLeitner": {
                Store.User u = byPhone(p);
                if (u.cards.remove(needInt(p, "id")) == null) throw new Fail(404, NO_ITEM, null);
                return ok("msg", "کارت حذف شد");
            }
            // Words.
            case "getUserKalameh":
                return p.containsKey("kalameh") ? addWord(p) : words(p);
            case "suggestTranslate":
                session(p).suggestions.add(Json.obj("kalameh", need(p, "kalameh"), "translate", need(p, "translate"),
                        "suggest", need(p, "suggest"), "fromlang", need(p, "fromlang"), "tolang", need(p, "tolang")));
                return ok("msg", "پیشنهاد ثبت شد");
            case "getDictionary":
                session(p);
                return ok("msg", values(s.dictionary));
            case "DeleteUserKalameh": {
                Store.User u = byPhone(p);
                if (u.words.remove(needInt(p, "dicid")) == null) throw new Fail(404, NO_ITEM, null);
                return ok("msg", "واژه حذف شد");
            }
            // Tests.
            case "GetUserAzmoon":
                return scores(p);
            case "SaveAzmoon":
                return saveScore(p);
            default:
                throw new Fail(404, NO_ITEM, null);
        }
    }

    /** The endpoints the native library names under http://books.example/api/ (JSON bodies). */
    private JsonObject retrofit(String name, Map<String, String> p) {
        switch (name) {
            case "login":
            case "bookList":
            case "buyBook":
            case "getPartData":
            case "updateProfile":
            case "logout":
                return v2(name, new String[0], p);
            case "buyBooksOfLevel":
            case "buyBooksByCopen":
                return buy(p);
            case "getPrice":
                return price(new String[]{"level", p.getOrDefault("level", p.getOrDefault("level_id", ""))}, p);
            case "register": {
                String tel = need(p, p.containsKey("mobile") ? "mobile" : "mac");
                if (!tel.matches(PHONE)) throw new Fail(400, "شماره همراه معتبر نیست", null);
                if (s.user(tel) != null) throw new Fail(409, TAKEN, null);
                String username = need(p, "username");
                if (s.user(username) != null) throw new Fail(409, "این نام کاربری قبلا ثبت شده است", null);
                Store.User u = s.addUser(tel);
                u.profile.addProperty("username", username);
                u.password = need(p, "password");
                return ok("msg", "ثبت‌نام انجام شد", "data", Json.obj("user", s.userJson(u)));
            }
            case "resetPassword": {
                Store.User u = byPhone(p);
                Store.Code c = s.codes.get(u.tel);
                if (!fresh(c) || !c.code.equals(need(p, "code").trim())) throw new Fail(400, WRONG_CODE, null);
                s.codes.remove(u.tel);
                u.password = need(p, "password");
                return ok("msg", "رمز عبور تغییر کرد");
            }
            case "rateApp": {
                Store.User u = session(p);
                u.rating = need(p, "rate");
                return ok("msg", "امتیاز شما ثبت شد");
            }
            default:
                throw new Fail(404, NO_ITEM, null);
        }
    }

    // ---- catalogue ----

    private JsonObject levels() {
        JsonArray data = new JsonArray();
        for (JsonObject l : s.levels) data.add(Json.obj("id", l.get("id"), "name", l.get("name")));
        return ok("data", data);
    }

    private JsonObject subLevels(String id) {
        JsonObject level = s.categories.get(toInt(id));
        if (level == null || level.has("parent")) throw new Fail(404, "سطح یافت نشد", new JsonArray());
        JsonArray data = new JsonArray();
        for (JsonElement e : level.getAsJsonArray("sub_levels")) {
            JsonObject sub = e.getAsJsonObject();
            data.add(Json.obj("id", sub.get("id"), "name", sub.get("name"),
                    "post_count", String.valueOf(s.booksOf(sub.get("id").getAsInt()).size())));
        }
        return ok("data", data);
    }

    /** Books of the sub-levels named as "11-12". */
    private JsonObject categoryBooks(String ids) {
        List<Integer> out = new ArrayList<>();
        for (String id : ids.split("-")) {
            JsonObject c = s.categories.get(toInt(id));
            if (c != null && c.has("parent")) out.addAll(s.booksOf(c.get("id").getAsInt()));
        }
        return ok("data", s.booksJson(out));
    }

    /** The newest books first ("order" is p.id DESC), "limit" of them, of "catid" unless it is 0. */
    private JsonObject allBooks(Map<String, String> p) {
        int catid = toInt(p.getOrDefault("catid", "0"));
        List<Integer> ids = catid == 0 ? new ArrayList<>(s.books.keySet()) : s.booksOf(catid);
        if (ids == null) ids = new ArrayList<>();
        Collections.reverse(ids);
        int limit = toInt(p.getOrDefault("limit", "0"));
        if (limit > 0 && ids.size() > limit) ids = ids.subList(0, limit);
        return ok("books", s.booksJson(ids));
    }

    private JsonObject book(String id) {
        JsonObject b = s.books.get(toInt(id));
        if (b == null) throw new Fail(404, NO_BOOK, null);
        return b;
    }

    private JsonObject notifications() {
        JsonArray data = new JsonArray();
        for (JsonObject n : s.notifications) {
            long time = n.get("time").getAsLong();
            String date = Store.date(time);
            data.add(Json.obj("id", n.get("id"), "title", n.get("title"), "excerpt", n.get("excerpt"),
                    "date", date, "date_modified", date, "date_str", time / 1000,
                    "date_fa", Store.persianDate(time), "time_fa", date.substring(11, 16), "read", 0));
        }
        return ok("data", data);
    }

    /** Published questions and their answers; "id" 0 asks for all, another id for one question. */
    private JsonObject faq(Map<String, String> p) {
        int id = toInt(p.getOrDefault("id", "0"));
        JsonArray questions = new JsonArray();
        for (JsonObject q : s.faq) {
            boolean mine = id == 0 || q.get("id").getAsInt() == id || q.get("qid").getAsInt() == id;
            if (mine && q.get("published").getAsString().equals("1")) questions.add(q);
        }
        return ok("data", Json.obj("questions", questions));
    }

    private JsonObject allPayeh() {
        JsonArray msg = new JsonArray();
        for (JsonObject l : s.levels) {
            msg.add(Json.obj("id", l.get("id"), "name", l.get("name"), "sath", "1", "payeh", "0"));
            for (JsonElement e : l.getAsJsonArray("sub_levels")) {
                msg.add(Json.obj("id", e.getAsJsonObject().get("id"), "name", e.getAsJsonObject().get("name"), "sath", "0", "payeh", "1"));
            }
        }
        return ok("msg", msg);
    }

    // ---- account ----

    private JsonObject sendUserSms(Map<String, String> p) {
        String tel = need(p, "mac");
        if (!tel.matches(PHONE)) throw new Fail(400, "شماره همراه معتبر نیست", null);
        send(tel, tel, p);
        return ok("msg", "کد تایید ارسال شد");
    }

    /**
     * A number outside Iran: the code for it goes to "email" instead, and VerifySMS checks it as
     * it checks an SMS code.
     */
    private JsonObject sendUserEmail(Map<String, String> p) {
        String tel = need(p, "mac");
        if (!tel.matches("\\+\\d{5,18}") || tel.startsWith("+98")) throw new Fail(400, "شماره همراه معتبر نیست", null);
        String email = need(p, "email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "نشانی ایمیل معتبر نیست", null);
        Store.Code c = send(null, tel, p);
        c.mailTo = email;
        sms.accept("Mail to " + email + " (for " + tel + "): code " + c.code);
        return ok("msg", "کد تایید به ایمیل شما فرستاده شد");
    }

    /** A support login: the code for the user's account goes to the support phone. */
    private JsonObject sendSupportSms(Map<String, String> p) {
        String support = need(p, "support");
        Store.User u = byPhone(p);
        boolean known = false;
        for (JsonElement e : s.settings.getAsJsonArray("support_phones")) known |= e.getAsString().equals(support);
        if (!known) throw new Fail(403, "شمارهٔ پشتیبان معتبر نیست", null);
        send(support, u.tel, p);
        return ok("msg", "کد تایید برای پشتیبان ارسال شد");
    }

    /** A new code for this phone number, sent by SMS to "to" (null: the caller mails it). */
    private Store.Code send(String to, String forPhone, Map<String, String> p) {
        Store.Code c = new Store.Code(s.newCode(), System.currentTimeMillis(), p.get("mobilemodel"), p.get("android"), p.get("AppVer"));
        s.codes.put(forPhone, c);
        if (to != null) sms.accept("SMS to " + to + " (for " + forPhone + "): code " + c.code);
        return c;
    }

    private boolean fresh(Store.Code c) {
        return c != null && System.currentTimeMillis() - c.sent <= c.life();
    }

    /**
     * A right code signs the device in (a new number becomes a user; one asked for by
     * MobileChange moves that user to it). A wrong code answers done with status 1, which the app
     * shows as its inline error; a missing or expired code answers done false.
     */
    private JsonObject verifySms(Map<String, String> p) {
        String tel = need(p, "mac");
        String message = need(p, "Message").trim();
        Store.Code c = s.codes.get(tel);
        if (!fresh(c)) throw new Fail(400, "کد تایید منقضی شده است؛ دوباره درخواست کنید", null);
        if (!c.code.equals(message)) return ok("status", 1, "msg", WRONG_CODE);
        s.codes.remove(tel);
        Integer moving = s.moves.remove(tel);
        Store.User u = moving == null ? s.user(tel) : s.users.get(moving);
        if (u == null) {
            u = s.addUser(tel);
        } else if (moving != null) {
            move(u, tel);
        }
        if (c.mailTo != null && u.profile.get("email").isJsonNull()) u.profile.addProperty("email", c.mailTo);
        Store.Device d = new Store.Device(s.newId(), s.newToken());
        d.model = c.model;
        d.android = c.android;
        d.appVer = c.appVer;
        u.devices.put(d.id, d);
        JsonArray sounds = new JsonArray();
        for (JsonObject f : u.sounds.values()) {
            sounds.add(Json.obj("id", f.get("id"), "text_id", f.get("text_id"), "bookid", f.get("bookid")));
        }
        return ok("status", 0, "msg", "ورود با موفقیت انجام شد", "data", Json.obj("user", s.userJson(u),
                "access", Json.obj("token", d.token), "sounds", sounds, "books", s.booksJson(u.books)));
    }

    private void move(Store.User u, String tel) {
        if (u.username().equals(u.tel)) u.profile.addProperty("username", tel);
        u.tel = tel;
    }

    /**
     * A number change asked for from the login screens: by a signed-in device, or right after a
     * password login (ChangePhoneNumberActivity) by a user who lost the old number. The new number
     * is confirmed by VerifySMS.
     */
    private JsonObject mobileChange(Map<String, String> p) {
        Store.User u = byPhone(p);
        boolean recent = System.currentTimeMillis() - u.passwordLogin < 10 * 60 * 1000;
        if (device(u, p) == null && !recent) throw new Fail(401, NO_SESSION, null);
        String tel = need(p, "newnumber");
        if (!tel.matches(PHONE)) throw new Fail(400, "شماره همراه معتبر نیست", null);
        if (s.user(tel) != null) throw new Fail(409, TAKEN, null);
        s.moves.put(tel, u.id);
        return ok("msg", "شماره جدید پذیرفته شد؛ کد تایید را درخواست کنید");
    }

    /** Profile's number change: an empty code sends one to the new number, a code confirms it. */
    private JsonObject changeMobile(Map<String, String> p) {
        Store.User u = session(p);
        String tel = need(p, "tel");
        if (!tel.matches(PHONE)) throw new Fail(400, "شماره همراه معتبر نیست", null);
        if (s.user(tel) != null) throw new Fail(409, TAKEN, null);
        String code = p.getOrDefault("code", "").trim();
        if (code.isEmpty()) {
            send(tel, tel, p);
            s.moves.put(tel, u.id);
            return ok("msg", "کد تایید به شمارهٔ جدید ارسال شد");
        }
        Store.Code c = s.codes.get(tel);
        Integer moving = s.moves.get(tel);
        if (!fresh(c) || !c.code.equals(code) || moving == null || moving != u.id) throw new Fail(400, WRONG_CODE, null);
        s.codes.remove(tel);
        s.moves.remove(tel);
        move(u, tel);
        return ok("msg", "شماره همراه تغییر کرد");
    }

    private JsonObject login(Map<String, String> p) {
        Store.User u = s.user(need(p, "username"));
        if (u == null || u.password == null || !u.password.equals(need(p, "password"))) {
            throw new Fail(401, "نام کاربری یا رمز عبور اشتباه است", null);
        }
        u.passwordLogin = System.currentTimeMillis();
        return ok("msg", "اطلاعات درست است", "data", Json.obj("user", s.userJson(u)));
    }

    /** The user's devices; a device signed out by ForceLogOut still gets the list (without itself). */
    private JsonObject devices(Map<String, String> p) {
        Store.User u = s.user(p.get("mac"));
        JsonArray msg = new JsonArray();
        for (Store.Device d : (u != null && u.removed.contains(p.get("token")) ? u : session(p)).devices.values()) {
            msg.add(Json.obj("id", String.valueOf(d.id), "mobilemodel", d.model == null ? "" : d.model,
                    "android", d.android == null ? "" : d.android, "AppVer", d.appVer == null ? "" : d.appVer, "forcelogout", "0"));
        }
        return ok("msg", msg);
    }

    /** Signs another device of the user out; the calling device itself is signed out by logout. */
    private JsonObject forceLogOut(Map<String, String> p) {
        Store.User u = session(p);
        int id = toInt(p.getOrDefault("id", "-1"));
        if (id == device(u, p).id) return ok("msg", "این دستگاه با خروج کنار می‌رود");
        Store.Device d = u.devices.remove(id);
        if (d == null) throw new Fail(404, NO_ITEM, null);
        u.removed.add(d.token);
        return ok("msg", "دستگاه خارج شد");
    }

    /** Signs the device out; one already signed out by ForceLogOut is let go. */
    private JsonObject logout(Map<String, String> p) {
        Store.User u = s.user(p.get("mac"));
        if (u != null && u.removed.remove(p.get("token"))) return ok("msg", "با موفقیت خارج شدید");
        u = session(p);
        u.devices.remove(device(u, p).id);
        return ok("msg", "با موفقیت خارج شدید");
    }

    private JsonObject updateProfile(Map<String, String> p) {
        Store.User u = session(p);
        String username = p.getOrDefault("username", "").trim();
        if (!username.isEmpty()) {
            Store.User other = s.user(username);
            if (other != null && other != u) throw new Fail(409, "این نام کاربری قبلا ثبت شده است", null);
            u.profile.addProperty("username", username);
        }
        for (String f : new String[]{"fullname", "email", "age", "national_code", "birthday", "country", "state", "city",
                "postal_code", "address"}) {
            if (p.containsKey(f)) u.profile.addProperty(f, p.get(f));
        }
        if (p.containsKey("fullname")) u.profile.addProperty("displayname", p.get("fullname"));
        if (p.containsKey("gender")) u.profile.add("gender", Store.number(p.get("gender")));
        String avatar = p.getOrDefault("avatar", "").trim();
        if (avatar.startsWith("data:image")) {
            try {
                u.avatar = Base64.getMimeDecoder().decode(avatar.substring(avatar.indexOf(',') + 1));
            } catch (IllegalArgumentException e) {
                throw new Fail(400, "تصویر فرستاده‌شده درست نیست", null);
            }
        }
        return ok("msg", "اطلاعات با موفقیت ذخیره شد", "data", s.userJson(u));
    }

    // ---- purchases ----

    /** What the user's missing books of a level or sub-level cost, with a discount code if given. */
    private JsonObject price(String[] a, Map<String, String> p) {
        Store.User u = session(p);
        List<Integer> ids = a.length == 2 && a[0].equals("level") ? s.booksOf(toInt(a[1])) : null;
        if (ids == null) throw new Fail(404, "سطح یا پایه یافت نشد", null);
        int price = cost(s.unowned(u, ids));
        String code = p.getOrDefault("code", "");
        JsonObject discount = s.discount(u, code);
        if (!code.trim().isEmpty() && discount == null) throw new Fail(400, BAD_DISCOUNT, null);
        int percent = discount == null ? 0 : discount.get("percent").getAsInt();
        return ok("msg", "", "data", Json.obj("price", String.valueOf(price), "discount", String.valueOf(percent),
                "my_price", String.valueOf(price * (100 - percent) / 100)));
    }

    /**
     * Buys a book ("book_id") or what the user lacks of a level ("level_id"). Nothing to pay
     * (free books, or a code that covers all) adds the books at once and answers link null;
     * otherwise a factor waits on the payment page, which answers unpaid until a test calls
     * StubServer.markPaid. An unknown code leaves discount_id null.
     */
    private JsonObject buy(Map<String, String> p) {
        Store.User u = session(p);
        List<Integer> ids;
        if (p.containsKey("book_id")) {
            int id = needInt(p, "book_id");
            if (!s.books.containsKey(id)) throw new Fail(404, NO_BOOK, null);
            ids = Collections.singletonList(id);
        } else {
            ids = s.booksOf(needInt(p, "level_id"));
            if (ids == null) throw new Fail(404, "سطح یا پایه یافت نشد", null);
        }
        List<Integer> missing = s.unowned(u, ids);
        String code = p.get("code");
        JsonObject discount = s.discount(u, code);
        int cprice = cost(missing);
        int price = cprice * (100 - (discount == null ? 0 : discount.get("percent").getAsInt())) / 100;
        JsonObject factor = Json.obj("price", String.valueOf(price), "cprice", String.valueOf(cprice),
                "discount_id", discount == null ? null : discount.get("id"));
        if (price == 0) {
            s.grant(u, missing, code);
            return ok("msg", "کتاب به کتابخانهٔ شما افزوده شد", "data", Json.obj("link", null, "factor", factor));
        }
        Store.Factor f = new Store.Factor("F" + s.newId(), u, missing, price, discount == null ? null : code);
        s.factors.put(f.id, f);
        factor.addProperty("id", f.id);
        return ok("msg", "برای پرداخت به درگاه بروید", "data", Json.obj("link", Store.HOST + "pay/" + f.id, "factor", factor));
    }

    private int cost(List<Integer> ids) {
        int sum = 0;
        for (int id : ids) sum += s.price(id);
        return sum;
    }

    /** A store purchase reported by the app: granted only once a test has marked its factor paid. */
    private JsonObject setBookForUser(Map<String, String> p) {
        Store.User u = session(p);
        String factor = need(p, "factor");
        Store.Factor f = s.factors.get(factor);
        if (!s.paidElsewhere.contains(factor) && (f == null || !f.paid)) throw new Fail(402, "پرداخت تایید نشده است", null);
        String type = need(p, "type");
        int id = needInt(p, "id");
        List<Integer> ids = type.equals("book") ? (s.books.containsKey(id) ? Collections.singletonList(id) : null)
                : type.equals("payeh") || type.equals("sath") ? s.booksOf(id) : null;
        if (ids == null) throw new Fail(404, NO_ITEM, null);
        s.grant(u, ids, null);
        return ok("msg", "خرید ثبت شد");
    }

    // ---- sounds ----

    private JsonObject partData(Map<String, String> p) {
        Store.User u = byPhone(p);
        if (!"sound".equals(p.get("case"))) throw new Fail(400, MISSING, null);
        JsonObject par = s.paragraphs.get(needInt(p, "id"));
        if (par == null || !par.has("sound")) throw new Fail(404, "این بند صوت ندارد", null);
        if (!s.owns(u, par.get("bookid").getAsInt())) throw new Fail(403, "ابتدا کتاب را تهیه کنید", null);
        return ok("data", Store.HOST + "files/sounds/" + par.get("id").getAsInt() + ".wav");
    }

    private JsonObject extraBook(Map<String, String> p) {
        Store.User u = byPhone(p);
        JsonObject b = book(need(p, "id"));
        if (!s.owns(u, b.get("id").getAsInt())) throw new Fail(403, "ابتدا کتاب را تهیه کنید", null);
        JsonArray data = new JsonArray();
        for (JsonObject par : s.paragraphsOf(b)) {
            if (par.has("sound")) data.add(Json.obj("id", par.get("id").getAsString(), "sound", "files/sounds/" + par.get("id").getAsInt() + ".wav"));
        }
        return ok("data", data);
    }

    // ---- highlights, notes, tags, favourite sounds ----

    /** The app's batch sync: added items get server ids, deleted ones are removed. */
    private JsonObject hns(Map<String, String> p) {
        Store.User u = session(p);
        JsonObject data;
        try {
            data = JsonParser.parseString(need(p, "data")).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new Fail(400, MISSING, null);
        }
        JsonObject h = section(data, "highlights"), n = section(data, "notes"), f = section(data, "sounds");
        JsonArray hAdded = new JsonArray(), hDeleted = new JsonArray(), nAdded = new JsonArray(), nDeleted = new JsonArray();
        JsonArray fAdded = new JsonArray(), fDeleted = new JsonArray();
        for (JsonElement e : Store.list(h, "added")) {
            JsonObject x = e.getAsJsonObject();
            JsonObject par = s.paragraphs.get(intOf(x, "text_id"));
            if (par == null) {
                hAdded.add(Json.obj("done", false, "highlight_id", x.get("highlight_id"), "new_id", 0));
                continue;
            }
            int id = s.newId();
            // The app's local highlight_title is the server's highlight_text, and its
            // highlight_text the server's highlight_description (as addHighlight sends them).
            u.highlights.put(id, Json.obj("highlight_id", id, "text_id", par.get("id"), "highlight_title", "",
                    "highlight_text", str(x, "highlight_title"), "highlight_description", str(x, "highlight_text"),
                    "highlight_color", intOf(x, "highlight_color"), "highlight_start", intOf(x, "highlight_start"),
                    "highlight_end", intOf(x, "highlight_end"), "sharh", intOf(x, "sharh"), "bookid", par.get("bookid")));
            addTags(u, id, titles(str(x, "highlight_tags")), 0);
            hAdded.add(Json.obj("done", true, "highlight_id", x.get("highlight_id"), "new_id", id));
        }
        for (JsonElement e : Store.list(h, "deleted")) {
            removeHighlight(u, e.getAsInt());
            hDeleted.add(Json.obj("done", true, "highlight_id", e));
        }
        for (JsonElement e : Store.list(n, "added")) {
            JsonObject x = e.getAsJsonObject();
            JsonObject par = s.paragraphs.get(intOf(x, "text_id"));
            if (par == null) {
                nAdded.add(Json.obj("done", false, "not_id", x.get("not_id"), "new_id", 0));
                continue;
            }
            int id = s.newId();
            u.notes.put(id, Json.obj("not_id", id, "text_id", par.get("id"), "not_text", str(x, "not_text"),
                    "not_text_user", str(x, "not_text_user"), "title", str(x, "title"), "notstart", intOf(x, "notstart"),
                    "end", intOf(x, "end"), "sharh", intOf(x, "sharh"), "bookid", par.get("bookid")));
            nAdded.add(Json.obj("done", true, "not_id", x.get("not_id"), "new_id", id));
        }
        for (JsonElement e : Store.list(n, "deleted")) {
            removeHighlight(u, e.getAsInt());
            nDeleted.add(Json.obj("done", true, "not_id", e));
        }
        for (JsonElement e : Store.list(f, "added")) {
            int textId = intOf(e.getAsJsonObject(), "text_id");
            JsonObject par = s.paragraphs.get(textId);
            if (par != null && !u.sounds.containsKey(textId)) {
                u.sounds.put(textId, Json.obj("id", s.newId(), "text_id", textId, "bookid", par.get("bookid")));
            }
            fAdded.add(Json.obj("done", par != null, "text_id", textId));
        }
        for (JsonElement e : Store.list(f, "deleted")) {
            u.sounds.remove(e.getAsInt());
            fDeleted.add(Json.obj("done", true, "text_id", e));
        }
        return ok("msg", "", "result", Json.obj("highlights", Json.obj("added", hAdded, "deleted", hDeleted),
                "notes", Json.obj("added", nAdded, "deleted", nDeleted), "sounds", Json.obj("added", fAdded, "deleted", fDeleted)));
    }

    private static JsonObject section(JsonObject data, String key) {
        return data.has(key) && data.get(key).isJsonObject() ? data.getAsJsonObject(key) : new JsonObject();
    }

    private JsonObject highlights(Map<String, String> p) {
        Store.User u = session(p, Json.obj("highlights", new JsonArray(), "notes", new JsonArray()));
        JsonArray highlights = new JsonArray();
        for (JsonObject h : u.highlights.values()) {
            JsonObject o = h.deepCopy();
            JsonArray tag = new JsonArray();
            for (JsonObject t : u.tags.values()) {
                if (t.get("hid").getAsInt() == h.get("highlight_id").getAsInt()) tag.add(Json.obj("hightag_title", t.get("title")));
            }
            o.add("tag", tag);
            highlights.add(o);
        }
        return ok("data", Json.obj("highlights", highlights, "notes", values(u.notes.values())));
    }

    /** New (highlight_id 0) or edited highlight; answers its server id as insert_id. */
    private JsonObject addHighlight(Map<String, String> p) {
        Store.User u = session(p);
        int id = needInt(p, "highlight_id");
        if (id != 0 && !u.highlights.containsKey(id)) throw new Fail(404, NO_ITEM, null);
        JsonObject par = s.paragraphs.get(needInt(p, "text_id"));
        if (par == null) throw new Fail(404, "بند یافت نشد", null);
        if (id == 0) id = s.newId();
        u.highlights.put(id, Json.obj("highlight_id", id, "text_id", par.get("id"),
                "highlight_title", p.getOrDefault("highlight_title", ""), "highlight_text", p.getOrDefault("highlight_text", ""),
                "highlight_description", p.getOrDefault("highlight_description", ""),
                "highlight_color", needInt(p, "highlight_color"), "highlight_start", needInt(p, "highlight_start"),
                "highlight_end", needInt(p, "highlight_end"), "sharh", toInt(p.getOrDefault("sharh", "0")), "bookid", par.get("bookid")));
        return ok("msg", "", "data", Json.obj("insert_id", id));
    }

    /** Tags of a highlight, from "tags" (a JSON list of {hightag_id, highlight_id, hightag_title, public}). */
    private JsonObject addHighTag(Map<String, String> p) {
        Store.User u = session(p);
        int hid = needInt(p, "highlight_id");
        if (!u.highlights.containsKey(hid)) throw new Fail(404, NO_ITEM, null);
        List<String> titles = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(need(p, "tags")).getAsJsonArray()) titles.add(str(e.getAsJsonObject(), "hightag_title"));
        } catch (JsonParseException | IllegalStateException e) {
            throw new Fail(400, MISSING, null);
        }
        return ok("msg", "", "data", addTags(u, hid, titles, toInt(p.getOrDefault("public", "0"))));
    }

    private JsonArray addTags(Store.User u, int hid, List<String> titles, int isPublic) {
        JsonArray ids = new JsonArray();
        for (String title : titles) {
            if (title.trim().isEmpty()) continue;
            int id = s.newId();
            u.tags.put(id, Json.obj("id", id, "title", title, "hid", hid, "public", isPublic));
            ids.add(id);
        }
        return ids;
    }

    /** The titles in a highlight's local tag list (a JSON list of strings). */
    private static List<String> titles(String json) {
        List<String> out = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) out.add(e.getAsString());
        } catch (RuntimeException e) {
            // no tags
        }
        return out;
    }

    private JsonObject deleteItem(Map<String, String> p) {
        Store.User u = session(p);
        int id = needInt(p, "id");
        String item = need(p, "item");
        boolean removed = item.equals("tag") ? u.tags.remove(id) != null
                : item.equals("highlight") && removeHighlight(u, id);
        if (!removed) throw new Fail(404, NO_ITEM, null);
        return ok("msg", "حذف شد");
    }

    /** Highlights and notes share one id space; the app stores server notes as highlights. */
    private boolean removeHighlight(Store.User u, int id) {
        u.tags.values().removeIf(t -> t.get("hid").getAsInt() == id);
        return u.highlights.remove(id) != null | u.notes.remove(id) != null;
    }

    // ---- Leitner ----

    private JsonObject leitner(Map<String, String> p) {
        Store.User u = byPhone(p);
        JsonArray msg = new JsonArray();
        for (JsonObject c : u.cards.values()) {
            if (!c.get("lid").getAsString().equals(p.getOrDefault("lid", "1"))) continue;
            JsonObject o = c.deepCopy();
            int cat = c.get("catid").getAsInt();
            o.add("data", cat == 3 || cat == 4 ? s.question(c.get("title").getAsString()) : JsonNull.INSTANCE);
            msg.add(o);
        }
        return ok("msg", msg);
    }

    /** A new card ("id" 0) or a reviewed or moved one; an answer counts as one more reading. */
    private JsonObject addLeitner(Map<String, String> p) {
        Store.User u = byPhone(p);
        int id = toInt(p.getOrDefault("id", "0"));
        JsonObject c;
        if (id == 0) {
            int catid = needInt(p, "catid");
            if (catid < 1 || catid > 4) throw new Fail(400, MISSING, null);
            id = s.newId();
            c = Json.obj("id", id, "lid", p.getOrDefault("lid", "1"), "bookid", needInt(p, "bookid"), "catid", catid,
                    "level", needInt(p, "level"), "title", need(p, "title"), "description", p.getOrDefault("description", ""),
                    "tag", p.getOrDefault("tag", "[]"), "readcount", 0, "regdate", Store.date(System.currentTimeMillis()), "readdate", null);
            u.cards.put(id, c);
            return ok("msg", "کارت افزوده شد", "data", Json.obj("id", id));
        }
        c = u.cards.get(id);
        if (c == null) throw new Fail(404, NO_ITEM, null);
        if (p.containsKey("level")) c.addProperty("level", needInt(p, "level"));
        if (p.containsKey("tag")) c.addProperty("tag", p.get("tag"));
        if (p.containsKey("answertrue")) {
            c.addProperty("readcount", c.get("readcount").getAsInt() + 1);
            c.addProperty("readdate", Store.date(System.currentTimeMillis()));
        }
        return ok("msg", "کارت به‌روز شد", "data", Json.obj("id", id));
    }

    // ---- words ----

    private JsonObject words(Map<String, String> p) {
        List<JsonObject> all = new ArrayList<>(session(p).words.values());
        int start = Math.min(Math.max(toInt(p.getOrDefault("Limitstart", "0")), 0), all.size());
        int limit = toInt(p.getOrDefault("Limit", String.valueOf(all.size())));
        return ok("msg", values(all.subList(start, (int) Math.min(all.size(), (long) start + Math.max(limit, 0)))));
    }

    /** Same path as the list: a word ("kalameh") with "dicid" 0 is new, else it edits that word. */
    private JsonObject addWord(Map<String, String> p) {
        Store.User u = session(p);
        int id = toInt(p.getOrDefault("dicid", "0"));
        if (id != 0 && !u.words.containsKey(id)) throw new Fail(404, NO_ITEM, null);
        if (id == 0) id = s.newId();
        u.words.put(id, Json.obj("id", id, "bookid", needInt(p, "bookid"), "kalameh", need(p, "kalameh"),
                "translate", need(p, "translate"), "fromlang", need(p, "fromlang"), "tolang", need(p, "tolang"),
                "regdate", Store.date(System.currentTimeMillis())));
        return ok("msg", "واژه ذخیره شد", "dicid", id);
    }

    // ---- scores ----

    private JsonObject scores(Map<String, String> p) {
        Store.User u = session(p);
        int book = needInt(p, "bookid");
        int type = needInt(p, "azmoon_type");
        JsonArray azmoon = new JsonArray();
        for (JsonObject r : u.scores) {
            if (r.get("bookid").getAsInt() == book && r.get("azmoon_type").getAsInt() == type) azmoon.add(r);
        }
        return ok("msg", Json.obj("azmoon", azmoon));
    }

    private JsonObject saveScore(Map<String, String> p) {
        Store.User u = byPhone(p);
        int book = needInt(p, "bookid");
        if (!s.books.containsKey(book)) throw new Fail(404, NO_BOOK, null);
        long now = System.currentTimeMillis();
        String date = p.getOrDefault("azmoon_date", "").trim();
        JsonObject r = Json.obj("term", Store.number(p.getOrDefault("term", "1")), "bookid", book,
                "azmoon_type", needInt(p, "azmoon_type"), "azmoon_time", Store.number(p.get("azmoon_time")),
                "azmoon_questions", Store.number(p.get("azmoon_questions")), "azmoon_true", Store.number(p.get("azmoon_true")),
                "azmoon_false", Store.number(p.get("azmoon_false")), "azmoon_none", Store.number(p.get("azmoon_none")),
                "azmoon_result", Store.number(p.get("azmoon_result")), "azmoon_final", Store.number(p.get("azmoon_final")),
                "score", Store.number(p.get("azmoon_final")), "azmoon_mahdoode", p.getOrDefault("azmoon_mahdoode", ""),
                "azmoon_date", date.isEmpty() ? Store.date(now) : date, "shamsidate", Store.persianDate(now));
        u.scores.add(r);
        return ok("msg", "نتیجهٔ آزمون ذخیره شد");
    }

    // ---- files ----

    /** The book package: info.json, content.json and images/; all pages for its owner, else three. */
    private Answer bookZip(String[] seg) {
        JsonObject b = book(seg[3]);
        Store.User u = s.user(seg.length > 5 ? seg[5] : "");
        boolean full = s.owns(u, b.get("id").getAsInt());
        JsonArray pages = b.getAsJsonArray("pages");
        JsonObject array = new JsonObject();
        JsonArray offset = new JsonArray(), content = new JsonArray();
        List<String> images = new ArrayList<>();
        int at = 0;
        for (int i = 0; i < pages.size(); i++) {
            offset.add(at);
            JsonArray page = pages.get(i).getAsJsonArray();
            at += page.size();
            if (!full && i >= 3) continue;
            JsonArray ids = new JsonArray();
            for (JsonElement e : page) {
                JsonObject par = e.getAsJsonObject();
                ids.add(par.get("id"));
                String image = par.has("image") ? par.get("image").getAsString() : "";
                if (!image.isEmpty()) images.add(image.substring(image.lastIndexOf('/') + 1));
                String description = par.has("description") ? par.get("description").getAsString() : "";
                content.add(Json.obj("id", par.get("id"), "text", par.get("text"),
                        "has_sound", String.valueOf(par.has("sound")), "has_video", String.valueOf(par.has("video")),
                        "video", par.has("video") ? Store.HOST + par.get("video").getAsString() : "",
                        "has_description", String.valueOf(!description.isEmpty()),
                        "description", Base64.getEncoder().encodeToString(description.getBytes(StandardCharsets.UTF_8)),
                        "has_image", String.valueOf(!image.isEmpty()), "image", image));
            }
            array.add(String.valueOf(i + 1), ids);
        }
        JsonObject info = Json.obj("pages", Json.obj("array", array, "offset", offset), "attachments", null,
                "sample_questions", new JsonArray());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            entry(zip, "info.json", StubServer.GSON.toJson(info).getBytes(StandardCharsets.UTF_8));
            entry(zip, "content.json", StubServer.GSON.toJson(content).getBytes(StandardCharsets.UTF_8));
            for (String image : images) entry(zip, "images/" + image, Media.png(0x3F7F5F));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Answer(200, "application/zip", out.toByteArray());
    }

    private static void entry(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /** Covers, paragraph images, sounds, avatars and the payment page. */
    private Answer file(String path) {
        String[] seg = path.split("/");
        if (seg.length == 3 && seg[0].equals("files")) {
            int id = toInt(seg[2].replaceFirst("\\.\\w+$", ""));
            if (seg[1].equals("covers") && s.books.containsKey(id)) return new Answer(200, "image/png", Media.png(Media.colour(id)));
            JsonObject par = s.paragraphs.get(id);
            if (seg[1].equals("sounds") && par != null && par.has("sound")) return new Answer(200, "audio/wav", Media.wav());
            Store.User u = s.users.get(id);
            if (seg[1].equals("avatars") && u != null) {
                return new Answer(200, "image/png", u.avatar != null ? u.avatar : Media.png(0x9E9E9E));
            }
        }
        for (JsonObject par : s.paragraphs.values()) {
            if (par.has("image") && par.get("image").getAsString().equals(path)) return new Answer(200, "image/png", Media.png(0x3F7F5F));
        }
        if (seg.length == 2 && seg[0].equals("pay") && s.factors.containsKey(seg[1])) {
            Store.Factor f = s.factors.get(seg[1]);
            String state = f.paid ? "پرداخت شد" : "پرداخت نشده است";
            String html = "<!DOCTYPE html><html lang=\"fa\" dir=\"rtl\"><head><meta charset=\"utf-8\"><title>" + state
                    + "</title></head><body><h1>درگاه پرداخت</h1><p>فاکتور " + f.id + "، مبلغ " + f.price + " تومان: "
                    + state + "</p></body></html>";
            return new Answer(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        throw new Fail(404, NO_ITEM, null);
    }

    // ---- helpers ----

    private static JsonObject ok(Object... kv) {
        JsonObject o = Json.obj("done", true);
        Json.obj(kv).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    private static Answer json(int status, JsonObject o) {
        return new Answer(status, "application/json; charset=utf-8", StubServer.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonArray values(Iterable<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new Fail(400, MISSING, null);
        return v;
    }

    private static int needInt(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(need(p, key).trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, MISSING, null);
        }
    }

    private static int toInt(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    private static int intOf(JsonObject o, String key) {
        try {
            return o.get(key).getAsInt();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private Store.User byPhone(Map<String, String> p) {
        Store.User u = s.user(need(p, "mac"));
        if (u == null) throw new Fail(401, NO_USER, null);
        return u;
    }

    private Store.User session(Map<String, String> p) {
        return session(p, null);
    }

    /** The user whose device holds this token; a failure carries the empty data given. */
    private Store.User session(Map<String, String> p, JsonElement empty) {
        Store.User u = s.user(p.get("mac"));
        if (u == null || device(u, p) == null) throw new Fail(401, u == null ? NO_USER : NO_SESSION, empty);
        return u;
    }

    private static Store.Device device(Store.User u, Map<String, String> p) {
        for (Store.Device d : u.devices.values()) if (d.token.equals(p.get("token"))) return d;
        return null;
    }
}
