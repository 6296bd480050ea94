package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Customer accounts, kept in data "customers" (seed: seed/customers.json): create one (an email
 * that has an account already is refused), log in by email and password or by Facebook id (found,
 * linked by email, or created), read and change the customer document, request a password reset,
 * and change the notification preferences and the allergen profile. A password is kept only as a
 * salted SHA-256 hash ("password_salt", "password_hash"); what is answered never carries those.
 */
public class AccountRoutes {
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern PHONE = Pattern.compile("^\\d{10}$");
    private static final Pattern ZIP = Pattern.compile("^\\d{5}$");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final DocServer server;

    private AccountRoutes(DocServer server) {
        this.server = server;
    }

    static void register(DocServer server) {
        AccountRoutes routes = new AccountRoutes(server);
        server.post("customer/create", r -> routes.create(r.json()));
        server.post("customer/authenticate", routes::authenticate);
        server.post("customer/fb_authenticate", routes::fbAuthenticate);
        server.get("customer/info", r -> routes.info(r.param("customer_id")));
        server.post("customer/update_customer", r -> routes.update(r.json()));
        server.post("customer/request_password_reset", r -> routes.requestPasswordReset(r.param("email")));
        server.post("customer/allergen_alerts", r -> routes.preference(r, "allergen_alerts"));
        server.post("customer/food_insecurity", r -> routes.preference(r, "food_insecurity"));
        server.post("customer/update_allergen_profile", r -> routes.updateAllergenProfile(r.json()));
    }

    // Lookup

    private JsonArray customers() {
        if (!server.data.has("customers")) server.data.add("customers", new JsonArray());
        return server.data.getAsJsonArray("customers");
    }

    private JsonObject byId(String id) {
        if (id == null) return null;
        for (JsonElement e : customers()) if (string(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private JsonObject byEmail(String email) {
        if (email == null) return null;
        for (JsonElement e : customers()) if (string(e.getAsJsonObject(), "email").equalsIgnoreCase(email.trim())) return e.getAsJsonObject();
        return null;
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** The customer as the app reads it: every key but the secrets. */
    static JsonObject document(JsonObject customer) {
        JsonObject out = customer.deepCopy();
        for (String key : new ArrayList<>(out.keySet())) {
            if (key.startsWith("password") || key.startsWith("reset_")) out.remove(key);
        }
        return out;
    }

    private JsonObject success(String message, JsonObject customer) {
        JsonObject out = server.obj("status", "success", "msg", message);
        if (customer != null) out.add("customer", document(customer));
        return out;
    }

    // Passwords

    private static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setPassword(JsonObject customer, String password) {
        byte[] bytes = new byte[9];
        RANDOM.nextBytes(bytes);
        String salt = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        customer.addProperty("password_salt", salt);
        customer.addProperty("password_hash", hash(salt, password));
    }

    private static boolean passwordMatches(JsonObject customer, String password) {
        if (password == null || !customer.has("password_hash") || customer.get("password_hash").isJsonNull()) return false;
        return MessageDigest.isEqual(hash(string(customer, "password_salt"), password).getBytes(StandardCharsets.UTF_8),
                string(customer, "password_hash").getBytes(StandardCharsets.UTF_8));
    }

    private static String formattedPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches()
                ? "(" + phone.substring(0, 3) + ") " + phone.substring(3, 6) + "-" + phone.substring(6) : null;
    }

    /** The first field of the body that the service would refuse, as its message; null when all are fine. */
    private static String invalid(JsonObject body, String phoneKey, boolean password) {
        if (string(body, "first_name").trim().isEmpty()) return "A first name is required.";
        if (string(body, "last_name").trim().isEmpty()) return "A last name is required.";
        if (!EMAIL.matcher(string(body, "email").trim()).matches()) return "A valid email address is required.";
        if (!PHONE.matcher(string(body, phoneKey)).matches()) return "A 10-digit phone number is required.";
        if (string(body, "address").trim().isEmpty() || string(body, "city").trim().isEmpty()) return "A street address and city are required.";
        if (string(body, "state").length() != 2) return "A state is required.";
        if (!ZIP.matcher(string(body, "zip")).matches()) return "A 5-digit ZIP code is required.";
        if (password && string(body, "password").length() < 8) return "A password of at least 8 characters is required.";
        return null;
    }

    private static void copyInfo(JsonObject body, String phoneKey, JsonObject customer) {
        for (String key : new String[] {"first_name", "last_name", "address", "city", "state", "zip"}) {
            customer.addProperty(key, string(body, key).trim());
        }
        customer.addProperty("email", string(body, "email").trim().toLowerCase(Locale.US));
        customer.addProperty("phone", string(body, phoneKey));
        customer.addProperty("phone_formatted", formattedPhone(string(body, phoneKey)));
        if (body.has("student_id")) customer.addProperty("student_id", string(body, "student_id").trim());
    }

    private JsonObject newCustomer() {
        JsonObject c = new JsonObject();
        c.addProperty("id", "cust-" + Long.toString(Math.abs(RANDOM.nextLong()), 36));
        c.add("site_id", null);
        c.add("allergens", new JsonArray());
        c.addProperty("contact_name", "");
        c.addProperty("contact_number", "");
        c.add("facebook_id", null);
        c.addProperty("allergen_card", false);
        c.addProperty("allergen_alerts", false);
        c.addProperty("carries_epinephrine", false);
        c.addProperty("food_insecurity", false);
        c.add("recurring_payments", new JsonArray());
        return c;
    }

    // Routes

    private JsonObject create(JsonObject body) {
        String problem = invalid(body, "phone_number", true);
        if (problem != null) return server.error(problem);
        if (byEmail(string(body, "email")) != null) return server.error("An account with the email " + string(body, "email").trim() + " already exists.");
        JsonObject customer = newCustomer();
        copyInfo(body, "phone_number", customer);
        if (!string(body, "facebook_id").isEmpty()) customer.addProperty("facebook_id", string(body, "facebook_id"));
        setPassword(customer, string(body, "password"));
        customer.addProperty("created_at", server.now().toString());
        customers().add(customer);
        return success("Your account has been created. You may now log in.", customer);
    }

    private JsonObject authenticate(DocServer.Request r) {
        JsonObject customer = byEmail(r.param("email"));
        if (customer == null || !passwordMatches(customer, r.param("password"))) {
            return server.error("The email or password you entered is incorrect.");
        }
        remember(customer, r);
        return success("Logged in", customer);
    }

    /** Finds the customer by Facebook id, else links the account of the same email, else creates one. */
    private JsonObject fbAuthenticate(DocServer.Request r) {
        String fbId = r.param("fb_id"), email = r.param("fb_email");
        if (fbId == null || fbId.isEmpty()) return server.error("A Facebook id is required.");
        JsonObject customer = null;
        for (JsonElement e : customers()) if (string(e.getAsJsonObject(), "facebook_id").equals(fbId)) customer = e.getAsJsonObject();
        if (customer == null) customer = byEmail(email);
        if (customer == null) {
            if (email == null || !EMAIL.matcher(email.trim()).matches()) return server.error("Facebook did not give an email address.");
            customer = newCustomer();
            customer.addProperty("first_name", r.param("fb_first_name") == null ? "" : r.param("fb_first_name"));
            customer.addProperty("last_name", r.param("fb_last_name") == null ? "" : r.param("fb_last_name"));
            customer.addProperty("email", email.trim().toLowerCase(Locale.US));
            customer.addProperty("created_at", server.now().toString());
            customers().add(customer);
        }
        customer.addProperty("facebook_id", fbId);
        remember(customer, r);
        return success("Logged in", customer);
    }

    /** Keeps the device token a login came with, once per token. */
    private static void remember(JsonObject customer, DocServer.Request r) {
        String token = r.param("token");
        if (token == null || token.isEmpty() || token.equals("null")) return;
        if (!customer.has("device_tokens")) customer.add("device_tokens", new JsonArray());
        JsonArray tokens = customer.getAsJsonArray("device_tokens");
        for (JsonElement t : tokens) if (t.getAsString().equals(token)) return;
        tokens.add(token);
    }

    private JsonObject info(String customerId) {
        JsonObject customer = byId(customerId);
        if (customer == null) return server.error("No customer with id " + customerId);
        return success("", customer);
    }

    private JsonObject update(JsonObject body) {
        JsonObject customer = byId(string(body, "customer_id"));
        if (customer == null) return server.error("No customer with id " + string(body, "customer_id"));
        String problem = invalid(body, "phone", false);
        if (problem != null) return server.error(problem);
        JsonObject owner = byEmail(string(body, "email"));
        if (owner != null && owner != customer) return server.error("An account with the email " + string(body, "email").trim() + " already exists.");
        copyInfo(body, "phone", customer);
        return success("Your information has been updated.", customer);
    }

    private JsonObject requestPasswordReset(String email) {
        JsonObject customer = byEmail(email);
        if (customer == null) return server.error("No account was found for " + (email == null ? "that email" : email.trim()) + ".");
        if (!customer.has("password_hash")) return server.error("This account logs in with Facebook and has no password to reset.");
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        // No mail is sent here: the reset token and its time are only stored on the customer, and
        // document() keeps them out of every answer, though the reply says that instructions were
        // sent.
        customer.addProperty("reset_token", java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes));
        customer.addProperty("reset_requested_at", server.now().toString());
        return server.obj("status", "success", "msg", "Instructions to reset your password have been sent to " + string(customer, "email") + ".");
    }

    /** Sets a notification preference (key allergen_alerts or food_insecurity) the site offers. */
    private JsonObject preference(DocServer.Request r, String key) {
        JsonObject customer = byId(r.param("customer_id"));
        if (customer == null) return server.error("No customer with id " + r.param("customer_id"));
        JsonObject site = r.param("site_id") == null ? null : server.site(r.param("site_id"));
        if (site == null) return server.error("No site with id " + r.param("site_id"));
        String feature = key.equals("allergen_alerts") ? "allergen_card" : "food_insecurity";
        if (!DocServer.flag(site, feature)) return server.error(site.get("name").getAsString() + " does not offer these notifications.");
        if (key.equals("allergen_alerts") && !DocServer.flag(customer, "allergen_card")) return server.error("Create an allergen card to receive allergen alerts.");
        String value = r.param(key);
        if (!"true".equals(value) && !"false".equals(value)) return server.error("Missing " + key);
        customer.addProperty(key, Boolean.parseBoolean(value));
        return success("Your notification preferences have been updated.", customer);
    }

    private JsonObject updateAllergenProfile(JsonObject body) {
        JsonObject customer = byId(string(body, "customer_id"));
        if (customer == null) return server.error("No customer with id " + string(body, "customer_id"));
        JsonObject site = server.site(string(body, "site_id"));
        if (site == null) return server.error("No site with id " + string(body, "site_id"));
        if (!DocServer.flag(site, "allergen_card")) return server.error(site.get("name").getAsString() + " does not offer allergen cards.");
        JsonArray allergens = body.has("allergens") && body.get("allergens").isJsonArray() ? body.getAsJsonArray("allergens") : new JsonArray();
        customer.add("allergens", allergens.deepCopy());
        customer.addProperty("contact_name", string(body, "contact_name").trim());
        customer.addProperty("contact_number", string(body, "contact_number"));
        customer.addProperty("carries_epinephrine", DocServer.flag(body, "carries_epinephrine"));
        customer.addProperty("allergen_card", allergens.size() > 0);
        if (allergens.size() == 0) customer.addProperty("allergen_alerts", false);
        return success("Your allergen profile has been updated.", customer);
    }
}
