package backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's server: its data, held in memory. Loaded fresh from the seed file on every
 * start; the server changes it as calls come in, and tests read it through BackendServer.store().
 * In the seed, "{day-3}" is the date three days before today and "{images}" the server's image
 * address, so the data never goes stale. Fields marked @Own stay on the server (never sent).
 */
public class Store {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Own {}

    public static class User {
        @Own public String id, email, password, first_name, last_name, cnp, phone, account_type, uid, device_token;
        @Own public boolean active, phone_verified, nl, delete_requested;
        @Own public String show_expiring = "false";
        /** Points per campaign id; the campaigns the user takes part in. */
        @Own public Map<String, Integer> points = new LinkedHashMap<>();
        @Own public List<String> purchases = new ArrayList<>(), likes = new ArrayList<>();
        @Own public Double lat, lng;
    }

    public static class Detail {
        public String Amount, Amount_RO, ProductCode, Currency;
    }

    public static class Expiry {
        public String expire_date, amount;
    }

    public static class Card {
        public String proxy_number, company, is_new, CardStatus;
        public int card_order;
        /** Card type code: gusto_pass (meal) or turist_pass (holiday). */
        @Own public String type, cvv, cnp, user_id;
        @Own public boolean hidden;
        @Own public int cvv_errors;
        @Own public List<Detail> Details = new ArrayList<>();
        @Own public List<Expiry> expiry = new ArrayList<>();
    }

    public static class Txn {
        @Own public String proxy;
        public String TransactionDate, MerchantName, Description, TransAmt, TransAmt_RO, TransRefNo;
        public String BillingCurrency = "RON", TransCurrency = "RON", TransStatus = "Settled";
    }

    public static class Message {
        @Own public String user_id;
        public String id, title, message, read, timestamp;
    }

    public static class Campaign {
        public String id, name, description, logo, image, begin, end, pdf;
    }

    public static class Promotion {
        public String id, campaign_id, name, description, category, county, locality, logo,
                promotion_image, points, discount, similar, start_date, end_date, link,
                informative, featured, merchant_name;
        public int counter;
        @Own public int codes;
    }

    public static class Place {
        public String id, name, description, category, phone_number, website, lat, lng, street,
                street_nr, street_type, city, county, card_types, card, ticket;
    }

    public static class VirtualCard {
        public String id, user_id, card_name, card_number, card_image, other_info, timestamp;
    }

    public static class Question {
        public String q, a;
    }

    public static class Background {
        public String path, location, timestamp;
    }

    public static class Notification {
        @Own public String lang;
        public String id, title, message, dismissable, action, url;
    }

    /** An e-mail the server "sent". */
    public static class Mail {
        public String to, subject, body, token;
    }

    /** An SMS code the server "sent". */
    public static class Sms {
        public String phone, code, user_id;
        public boolean used;
    }

    /** A one-time token handed out by e-mail: activate, reset or proxy. */
    public static class Token {
        public String kind, user_id, proxy;
        public LocalDate created = LocalDate.now();
    }

    public String version;
    public Map<String, Map<String, String>> texts = new HashMap<>();
    public List<User> users = new ArrayList<>();
    public List<Card> cards = new ArrayList<>();
    public List<Txn> transactions = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public List<Campaign> campaigns = new ArrayList<>();
    public List<Promotion> promotions = new ArrayList<>();
    /** Store category names in Romanian, with their English names. */
    public Map<String, String> categories = new LinkedHashMap<>();
    public List<Place> stores = new ArrayList<>();
    public List<VirtualCard> virtual_cards = new ArrayList<>();
    public Map<String, List<Question>> faq = new HashMap<>();
    /** Page texts by page, then by language. */
    public Map<String, Map<String, List<String>>> pages = new HashMap<>();
    public Map<String, List<String>> page_cards = new HashMap<>();
    public List<Background> backgrounds = new ArrayList<>();
    public List<Notification> notifications = new ArrayList<>();

    // What the server records as calls come in (not in the seed).
    /** Logged-in sessions: identificator to user id. */
    public transient Map<String, String> sessions = new HashMap<>();
    public transient Map<String, Token> tokens = new HashMap<>();
    public transient List<Mail> mails = new ArrayList<>();
    public transient List<Sms> sms = new ArrayList<>();
    /** Everything else the app sends in: contact forms, feedback, ratings, store suggestions. */
    public transient List<Map<String, String>> inbox = new ArrayList<>();
    /** Uploaded images by name, served under /images/. */
    public transient Map<String, byte[]> uploads = new HashMap<>();
    public transient int nextId = 100;

    public static Store load(Path seed, String imageRoot) throws IOException {
        String text = new String(Files.readAllBytes(seed), StandardCharsets.UTF_8).replace("{images}", imageRoot);
        Matcher m = Pattern.compile("\\{day([+-]\\d+)?\\}").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            long days = m.group(1) == null ? 0 : Long.parseLong(m.group(1));
            m.appendReplacement(sb, LocalDate.now().plusDays(days).toString());
        }
        m.appendTail(sb);
        Store store = new Gson().fromJson(sb.toString(), Store.class);
        int ref = 0;
        for (Txn t : store.transactions) {
            t.TransAmt_RO = t.TransAmt.replace('.', ',');
            t.TransRefNo = String.format("R%08d", ++ref);
        }
        for (Card c : store.cards) {
            for (Detail d : c.Details) {
                d.Amount_RO = d.Amount.replace('.', ',');
            }
        }
        return store;
    }

    public String newId() {
        return String.valueOf(nextId++);
    }

    public User user(String email) {
        for (User u : users) {
            if (u.email.equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    public User userById(String id) {
        for (User u : users) {
            if (u.id.equals(id)) return u;
        }
        return null;
    }

    public Card card(String proxy) {
        for (Card c : cards) {
            if (c.proxy_number.equals(proxy)) return c;
        }
        return null;
    }

    public Campaign campaign(String id) {
        for (Campaign c : campaigns) {
            if (c.id.equals(id)) return c;
        }
        return null;
    }

    public Promotion promotion(String id) {
        for (Promotion p : promotions) {
            if (p.id.equals(id)) return p;
        }
        return null;
    }

    /** The cards of a user, in card order, hidden ones included. */
    public List<Card> cardsOf(User u) {
        List<Card> list = new ArrayList<>();
        for (Card c : cards) {
            if (u.id.equals(c.user_id)) list.add(c);
        }
        list.sort((a, b) -> Integer.compare(a.card_order, b.card_order));
        return list;
    }

    public void mail(String to, String subject, String body, String token) {
        Mail mail = new Mail();
        mail.to = to;
        mail.subject = subject;
        mail.body = body;
        mail.token = token;
        mails.add(mail);
        System.out.println("[backend] e-mail to " + to + ": " + subject + (token != null ? " (token " + token + ")" : ""));
    }
}
