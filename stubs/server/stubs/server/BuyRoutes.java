package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Buying: promo codes, Visa installment offers and the orders the app places (a payment service:
 * it records, it charges nothing). Seed: seed/buy.json ("promo_codes", "installment_plans") and
 * the site's order form in seed/orderform.json, which CampusRoutes serves as orderform/list.
 *
 * <p>An order is priced here from the order form, not from what the app sends: meal plans at their
 * price, create-your-plan at its swipe and balance prices, a declining balance by the form's first
 * declining-balance rule, each taxed as the form's settings say; a promo code is checked again
 * (known, active, in its dates, minimum purchase, a meal plan in the cart) and applied to the first
 * meal plan that is not a subscription. Subscriptions and recurring declining-balance payments are
 * billed later: they add nothing to the order's total and each is kept in data
 * "recurring_payments". The order is appended to data "orders" in the shape customer/orders
 * answers (models/AccountOrder.kt), with customer_id (the account of the buyer's email, or null)
 * and site_id; a card is kept only as its type and last four digits.
 */
public class BuyRoutes {
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern PHONE = Pattern.compile("^\\d{10}$");
    private static final Pattern ZIP = Pattern.compile("^\\d{5}$");
    private static final Pattern EXPIRY = Pattern.compile("^(\\d{2})/(\\d{2})$");
    private static final DateTimeFormatter PROMO_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US);
    private static final DateTimeFormatter RECURRING_START = DateTimeFormatter.ofPattern("M/d/yy", Locale.US);
    private static final String MEAL_PLAN = "Meal Plan", CUSTOM_PLAN = "Custom Plan", DB = "Declining Balance", RECURRING = "Recurring Payment";
    private static final String CARD = "Credit card", STUDENT_ID = "Student ID", INSTALLMENTS = "Installments";

    private final DocServer server;

    private BuyRoutes(DocServer server) {
        this.server = server;
    }

    static void register(DocServer server) {
        BuyRoutes routes = new BuyRoutes(server);
        server.post("cart/validate_promo_code_mobile", r -> routes.validatePromoCode(r.json()));
        server.post("sites/installments", routes::installments);
        server.post("cart/mobile_payment", r -> routes.placeOrder(r.json()));
    }

    // Helpers

    private static String string(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static double number(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0.0;
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsString());
        return out;
    }

    private static double cents(double amount) {
        return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private JsonArray list(String key) {
        if (!server.data.has(key)) server.data.add(key, new JsonArray());
        return server.data.getAsJsonArray(key);
    }

    /** The number after the highest number in the ids ("ord-5004": 5004) of a data list, at least from. */
    private int next(String key, int from) {
        int n = from;
        for (JsonObject o : server.list(server.data, key)) {
            String digits = string(o, "id").replaceAll("\\D", "");
            if (!digits.isEmpty()) n = Math.max(n, Integer.parseInt(digits) + 1);
        }
        return n;
    }

    private JsonObject orderForm(String siteId) {
        for (JsonObject f : server.list(server.data, "orderforms")) if (string(f, "site_id").equals(siteId)) return f;
        return null;
    }

    private JsonObject byId(JsonObject form, String key, String id) {
        for (JsonObject o : server.list(form, key)) if (string(o, "id").equals(id)) return o;
        return null;
    }

    private JsonObject promo(String siteId, String code) {
        for (JsonObject p : server.list(server.data, "promo_codes")) {
            if (string(p, "site_id").equals(siteId) && string(p, "code").equalsIgnoreCase(code.trim())) return p;
        }
        return null;
    }

    // Promo codes

    /** The site's promo code of this code, for the app to judge; an unknown code is refused. */
    private JsonObject validatePromoCode(JsonObject body) {
        String siteId = string(body, "site_id"), code = string(body, "code");
        if (server.site(siteId) == null) return server.error("No site with id " + siteId);
        JsonObject promo = code.trim().isEmpty() ? null : promo(siteId, code);
        if (promo == null) return server.error("Promo code not found");
        JsonObject out = promo.deepCopy();
        out.remove("site_id");
        return server.obj("status", "success", "msg", "", "promo_code", out);
    }

    /** Why this promo code cannot be used on an order of this amount with or without a meal plan; null when it can. */
    private String promoProblem(JsonObject promo, double amount, boolean hasMealPlan) {
        if (!DocServer.flag(promo, "active")) return "Promo code not active";
        Instant now = server.now();
        if (now.isBefore(java.time.OffsetDateTime.parse(string(promo, "start"), PROMO_TIME).toInstant())) return "Promo code not yet in effect";
        if (now.isAfter(java.time.OffsetDateTime.parse(string(promo, "end"), PROMO_TIME).toInstant())) return "Promo code expired";
        if (amount < number(promo, "minimum_purchase_amount")) return "Minimum purchase amount not met for promo code";
        if (!hasMealPlan) return "Promo code requires purchase of meal plan";
        return null;
    }

    // Installments

    /**
     * The site's Visa installment plans for this amount and card: none when the card is no valid,
     * unexpired Visa or the amount is under the site's minimum. Each offer is kept (data
     * "installment_offers", by order_id) so that an order paid in installments can be checked.
     */
    private JsonObject installments(DocServer.Request r) {
        String siteId = r.param("site_id");
        JsonObject site = siteId == null ? null : server.site(siteId);
        if (site == null) return server.error("No site with id " + siteId);
        JsonObject offer = null;
        for (JsonObject o : server.list(server.data, "installment_plans")) if (string(o, "site_id").equals(siteId)) offer = o;
        if (offer == null || !DocServer.flag(site, "visa_installments")) return server.error(site.get("name").getAsString() + " does not offer installments");
        double amount;
        try {
            amount = Double.parseDouble(r.param("amount"));
        } catch (RuntimeException e) {
            return server.error("A valid amount is required");
        }
        String pan = r.param("pan") == null ? "" : r.param("pan").replaceAll("\\D", "");
        boolean eligible = "Visa".equals(cardType(pan)) && luhn(pan) && expiryProblem(r.param("exp")) == null
                && amount >= number(offer, "minimum_amount");
        String orderId = "inst-" + (list("installment_offers").size() + 1001);
        JsonArray plans = new JsonArray();
        if (eligible) {
            for (JsonObject p : server.list(offer, "plans")) {
                int count = p.get("count").getAsInt();
                int apr = p.get("apr").getAsInt(); // basis points a year
                long total = Math.round(amount * 100 * (1 + apr / 10000.0 * count / 12.0));
                JsonObject plan = new JsonObject();
                plan.addProperty("PlanId", string(p, "plan_id"));
                plan.addProperty("PlanIdRef", string(p, "plan_id_ref"));
                plan.addProperty("NumInstallments", String.valueOf(count));
                plan.addProperty("Apr", String.valueOf(apr));
                plan.addProperty("TotalPlanCost", String.valueOf(total));
                plan.add("Tac", server.obj("TacDetails", offer.get("terms").deepCopy()));
                plans.add(plan);
            }
            JsonObject kept = server.obj("order_id", orderId, "site_id", siteId, "amount", amount, "plans", plans.deepCopy());
            list("installment_offers").add(kept);
        }
        return server.obj("status", "success", "order_id", orderId, "installments", plans);
    }

    // Cards

    static boolean luhn(String digits) {
        if (digits.isEmpty()) return false;
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    static String cardType(String digits) {
        if (digits.startsWith("4") && (digits.length() == 13 || digits.length() == 16 || digits.length() == 19)) return "Visa";
        if (digits.length() == 16) {
            int two = Integer.parseInt(digits.substring(0, 2)), four = Integer.parseInt(digits.substring(0, 4));
            if (two >= 51 && two <= 55 || four >= 2221 && four <= 2720) return "MasterCard";
        }
        if (digits.length() == 15 && (digits.startsWith("34") || digits.startsWith("37"))) return "American Express";
        return null;
    }

    /** Why an expiry "MM/YY" is refused (no such month, or the card has expired); null when fine. */
    private String expiryProblem(String expiry) {
        java.util.regex.Matcher m = EXPIRY.matcher(expiry == null ? "" : expiry.trim());
        if (!m.matches()) return "The card's expiration date must be MM/YY";
        int month = Integer.parseInt(m.group(1));
        if (month < 1 || month > 12) return "The card's expiration month is not a month";
        YearMonth expires = YearMonth.of(2000 + Integer.parseInt(m.group(2)), month);
        if (expires.isBefore(YearMonth.from(server.now().atOffset(ZoneOffset.UTC)))) return "The card has expired";
        return null;
    }

    private String cardProblem(JsonObject customer) {
        if (string(customer, "userCardFirstName").trim().isEmpty() || string(customer, "userCardLastName").trim().isEmpty()) {
            return "The name on the card is required";
        }
        String pan = string(customer, "userCardNumber").replaceAll("\\D", "");
        if (!luhn(pan)) return "The card number is not valid";
        if (cardType(pan) == null) return "This card type is not accepted";
        String expiry = expiryProblem(string(customer, "userExpiration"));
        if (expiry != null) return expiry;
        int cvv = "American Express".equals(cardType(pan)) ? 4 : 3;
        if (!string(customer, "userCvv").matches("\\d{" + cvv + "}")) return "The card's security code is not valid";
        return null;
    }

    // Orders

    /**
     * What one cart item costs now, its tax and the recurring payment it starts, once priced from
     * the order form; base is what it counts toward a promo code's minimum purchase (as the app's
     * cart subtotal counts it: a subscription at its price, a recurring payment not at all).
     */
    private static final class Priced {
        double price, tax, base;
        JsonObject item, recurring;
        List<String> paymentTypes;
        boolean mealPlan;
    }

    private double taxRate(JsonObject settings) {
        return number(settings, "tax_rate") / 100.0;
    }

    /** The price of a declining balance of this amount by the form's first rule (cf. the app's util/Prices.kt). */
    static double dbPrice(JsonObject rule, double amount, boolean withPlan) {
        if (rule == null || DocServer.flag(rule, "requires_plan") && !withPlan) return amount;
        double percent = 0;
        if (DocServer.flag(rule, "is_discount")) percent = number(rule, "discount");
        else if (DocServer.flag(rule, "is_grad_discount") && number(rule, "grad_discount_interval") > 0) {
            percent = Math.floor(amount / number(rule, "grad_discount_interval")) * number(rule, "grad_discount");
            if (rule.has("max_grad_discount") && !rule.get("max_grad_discount").isJsonNull()) percent = Math.min(percent, number(rule, "max_grad_discount"));
        }
        return amount * (1 - percent / 100.0);
    }

    private static boolean typeAllowed(JsonObject settings, String key, String customerTypeId) {
        List<String> types = strings(settings, key);
        return !types.isEmpty() && types.contains(customerTypeId);
    }

    /** The meal plan ids the four answers share. */
    private Set<String> plansFor(JsonObject form, JsonObject ids) {
        Set<String> out = null;
        String[][] answers = {{"customerTypes", "customerTypeID"}, {"customerYears", "customerYearID"},
                {"customerLocations", "customerLocationID"}, {"customerTerms", "customerTermID"}};
        for (String[] a : answers) {
            JsonObject answer = byId(form, a[0], string(ids, a[1]));
            Set<String> own = new HashSet<>(strings(answer, "meal_plans"));
            if (out == null) out = own;
            else out.retainAll(own);
        }
        return out;
    }

    private Object price(JsonObject site, JsonObject form, JsonObject ids, JsonObject item, boolean cartHasPlan, LocalDate today) {
        JsonObject settings = form.getAsJsonObject("orderFormSettings");
        String who = string(ids, "customerTypeID");
        JsonObject customerType = byId(form, "customerTypes", who);
        Priced p = new Priced();
        p.item = new JsonObject();
        switch (string(item, "planType")) {
            case MEAL_PLAN: {
                JsonObject plan = byId(form, "mealPlans", string(item, "mealPlanID"));
                if (plan == null || !plansFor(form, ids).contains(string(plan, "id"))) {
                    return server.error(string(item, "mealPlanName") + " is not offered to you");
                }
                plan = CampusRoutes.currentTerm(plan.deepCopy(), today);
                p.paymentTypes = strings(plan, "payment_types");
                p.item.addProperty("id", string(plan, "id"));
                p.item.addProperty("plan", true);
                p.item.addProperty("plan_name", string(plan, "name"));
                p.item.addProperty("plan_desc", string(plan, "desc"));
                p.item.addProperty("plan_price", number(plan, "price"));
                if (DocServer.flag(plan, "subscription")) {
                    Object recurring = subscription(plan, item, today);
                    if (!(recurring instanceof JsonObject) || ((JsonObject) recurring).has("status")) return recurring;
                    p.recurring = (JsonObject) recurring;
                    p.base = number(plan, "price");
                    break;
                }
                p.mealPlan = true;
                p.price = number(plan, "price");
                boolean taxed = DocServer.flag(settings, "tax_meal_plans") && DocServer.flag(plan, "apply_tax")
                        && (customerType == null || !customerType.has("apply_tax") || customerType.get("apply_tax").isJsonNull() || DocServer.flag(customerType, "apply_tax"));
                p.tax = taxed ? taxRate(settings) : 0;
                break;
            }
            case CUSTOM_PLAN: {
                JsonObject swipes = null, balance = null;
                for (JsonObject c : server.list(form, "customMealPlans")) {
                    if (string(c, "id").equals(string(item, "swipeID")) && string(c, "type").equals("swipe")) swipes = c;
                    if (string(c, "id").equals(string(item, "dbID")) && string(c, "type").equals("db")) balance = c;
                }
                if (swipes == null || balance == null) return server.error("That custom plan is not offered");
                if (!typeAllowed(settings, "custom_plan_customer_types", who)) return server.error("Custom plans are not offered to you");
                p.paymentTypes = strings(settings, "custom_meal_plan_payment_types");
                p.price = number(swipes, "price") + number(balance, "price");
                p.tax = DocServer.flag(settings, "tax_custom_meal_plans") ? taxRate(settings) : 0;
                p.item.addProperty("id", string(swipes, "id"));
                p.item.addProperty("cyp", true);
                p.item.addProperty("cyp_swipe_id", string(swipes, "id"));
                p.item.addProperty("cyp_swipes", number(swipes, "value"));
                p.item.addProperty("cyp_swipe_price", number(swipes, "price"));
                p.item.addProperty("cyp_db_id", string(balance, "id"));
                p.item.addProperty("cyp_db", number(balance, "value"));
                p.item.addProperty("cyp_db_price", number(balance, "price"));
                break;
            }
            case DB:
            case RECURRING: {
                boolean recurring = string(item, "planType").equals(RECURRING);
                JsonObject rule = server.list(form, "decliningBalance").isEmpty() ? null : server.list(form, "decliningBalance").get(0);
                double amount = number(item, recurring ? "amount" : "decliningBalance");
                if (!typeAllowed(settings, "declining_balance_customer_types", who)) return server.error(string(rule, "name") + " is not offered to you");
                if (amount < number(rule, "minimum_purchase") || amount <= 0) {
                    return server.error(String.format(Locale.US, "The minimum %s purchase is $%.2f", string(rule, "name"), number(rule, "minimum_purchase")));
                }
                p.item.addProperty("id", string(rule, "id"));
                p.item.addProperty("db", true);
                p.item.addProperty("db_amount", amount);
                if (recurring) {
                    Object payment = recurringPayment(site, item, amount, today);
                    if (((JsonObject) payment).has("status")) return payment;
                    p.recurring = (JsonObject) payment;
                    p.paymentTypes = List.of(CARD);
                    break;
                }
                p.paymentTypes = strings(settings, "declining_balance_payment_types");
                p.price = dbPrice(rule, amount, cartHasPlan);
                p.tax = DocServer.flag(settings, "tax_declining_balance") ? taxRate(settings) : 0;
                break;
            }
            default:
                return server.error("Unknown cart item " + string(item, "planType"));
        }
        p.tax = p.tax * p.price;
        if (p.recurring == null) p.base = p.price;
        return p;
    }

    /** The recurring payment of a subscription, from its start and end (weekly: Mondays "yyyy-MM-dd"; monthly: "MMMM yyyy"). */
    private Object subscription(JsonObject plan, JsonObject item, LocalDate today) {
        boolean weekly = string(plan, "name").contains("Weekly");
        String start = string(item, "subscription_start"), end = string(item, "subscription_end");
        LocalDate first = LocalDate.parse(string(plan, "subscription_start")), last = LocalDate.parse(string(plan, "subscription_end"));
        int count;
        try {
            if (weekly) {
                LocalDate s = LocalDate.parse(start), e = LocalDate.parse(end);
                if (s.getDayOfWeek() != DayOfWeek.MONDAY) return server.error("A weekly subscription starts on a Monday");
                if (s.isBefore(today) || s.isBefore(first) || !e.isAfter(s) || e.isAfter(last)) {
                    return server.error("The subscription dates must fall between " + first + " and " + last);
                }
                count = (int) ChronoUnit.WEEKS.between(s, e) + 1;
            } else {
                YearMonth s = YearMonth.parse(start, MONTH), e = YearMonth.parse(end, MONTH);
                if (s.isBefore(YearMonth.from(today)) || s.isBefore(YearMonth.from(first)) || !e.isAfter(s) || e.isAfter(YearMonth.from(last))) {
                    return server.error("The subscription months must fall between " + YearMonth.from(first).format(MONTH) + " and " + YearMonth.from(last).format(MONTH));
                }
                count = (int) ChronoUnit.MONTHS.between(s, e) + 1;
            }
        } catch (DateTimeParseException e) {
            return server.error("The subscription needs a start and an end date");
        }
        JsonObject sub = server.obj("mealPlanName", string(plan, "name"), "mealPlanPrice", number(plan, "price"), "subscription", true,
                "subscription_start", start, "subscription_end", end);
        return server.obj("amount", number(plan, "price"), "count", count, "start", start, "frequency", weekly ? "weekly" : "monthly", "item", sub);
    }

    /** The recurring declining-balance payment: monthly from a start ("M/d/yy") after today, within two years. */
    private Object recurringPayment(JsonObject site, JsonObject item, double amount, LocalDate today) {
        if (!DocServer.flag(site, "recurring_billing")) return server.error(site.get("name").getAsString() + " does not offer recurring payments");
        int count = (int) number(item, "count");
        if (count < 1) return server.error("A recurring payment repeats at least once");
        try {
            LocalDate start = LocalDate.parse(string(item, "date"), RECURRING_START);
            if (!start.isAfter(today) || start.isAfter(today.plusYears(2))) return server.error("A recurring payment starts after today and within two years");
        } catch (DateTimeParseException e) {
            return server.error("A recurring payment needs a start date");
        }
        return server.obj("amount", amount, "count", count, "start", string(item, "date"), "frequency", "monthly", "item", JsonNull.INSTANCE);
    }

    private String buyerProblem(JsonObject c, JsonObject settings) {
        boolean parent = DocServer.flag(c, "is_parent");
        if (string(c, "userFirstName").trim().isEmpty() || string(c, "userLastName").trim().isEmpty()) return "Your first and last name are required";
        if (!EMAIL.matcher(string(c, "userEmail")).matches()) return "A valid email address is required";
        if (!PHONE.matcher(string(c, "userPhone")).matches()) return "A 10-digit phone number is required";
        if (string(c, "userAddress").trim().isEmpty() || string(c, "userCity").trim().isEmpty() || string(c, "userState").trim().isEmpty()) {
            return "Your street address, city and state are required";
        }
        if (!ZIP.matcher(string(c, "userZip")).matches()) return "A 5-digit ZIP code is required";
        String domain = string(settings, "email_domain");
        String studentEmail = parent ? string(c, "student_email") : string(c, "userEmail");
        if (parent) {
            if (string(c, "student_first_name").trim().isEmpty() || string(c, "student_last_name").trim().isEmpty()) return "The student's first and last name are required";
            if (!EMAIL.matcher(studentEmail).matches()) return "The student's email address is required";
            if (studentEmail.equalsIgnoreCase(string(c, "userEmail"))) return "The parent and student email addresses cannot match";
            if (!PHONE.matcher(string(c, "student_phone")).matches()) return "The student's 10-digit phone number is required";
            if (string(c, "student_address").trim().isEmpty() || !ZIP.matcher(string(c, "student_zip_code")).matches()) return "The student's address is required";
        }
        if (!domain.isEmpty() && !studentEmail.toLowerCase(Locale.US).endsWith("@" + domain)) return "The student's email address must end with @" + domain;
        return null;
    }

    private JsonObject placeOrder(JsonObject body) {
        JsonObject ids = body.has("ids") && body.get("ids").isJsonObject() ? body.getAsJsonObject("ids") : null;
        JsonObject c = body.has("customer") && body.get("customer").isJsonObject() ? body.getAsJsonObject("customer") : null;
        JsonArray cart = body.has("cart") && body.get("cart").isJsonArray() ? body.getAsJsonArray("cart") : new JsonArray();
        String siteId = string(ids, "schoolID");
        JsonObject site = server.site(siteId);
        JsonObject form = orderForm(siteId);
        if (site == null || form == null || !DocServer.flag(site, "mobile_transactions")) return server.error("This school does not sell meal plans in the app");
        if (c == null || cart.size() == 0) return server.error("Your cart is empty");
        JsonObject settings = form.getAsJsonObject("orderFormSettings");
        JsonObject who = byId(form, "customerTypes", string(ids, "customerTypeID"));
        JsonObject year = byId(form, "customerYears", string(ids, "customerYearID"));
        JsonObject where = byId(form, "customerLocations", string(ids, "customerLocationID"));
        JsonObject term = byId(form, "customerTerms", string(ids, "customerTermID"));
        if (who == null || year == null || where == null || term == null) return server.error("Please answer the questions about you again");
        String buyer = buyerProblem(c, settings);
        if (buyer != null) return server.error(buyer);

        LocalDate today = LocalDate.ofInstant(server.now(), CampusRoutes.zoneOf(site));
        boolean cartHasPlan = false;
        for (JsonElement e : cart) {
            String type = string(e.getAsJsonObject(), "planType");
            if (type.equals(MEAL_PLAN) || type.equals(CUSTOM_PLAN)) cartHasPlan = true;
        }
        List<Priced> priced = new ArrayList<>();
        for (JsonElement e : cart) {
            Object p = price(site, form, ids, e.getAsJsonObject(), cartHasPlan, today);
            if (!(p instanceof Priced)) return (JsonObject) p;
            priced.add((Priced) p);
        }

        // Payment: one the form, the customer type and every item accept.
        String paymentType = string(c, "userPaymentType");
        Set<String> accepted = new HashSet<>(strings(settings, "payment_types"));
        if (!strings(who, "payment_types").isEmpty()) accepted.retainAll(strings(who, "payment_types"));
        for (Priced p : priced) accepted.retainAll(p.paymentTypes);
        if (!accepted.contains(paymentType)) return server.error(paymentType + " cannot pay for this order");
        if (paymentType.equals(STUDENT_ID)) {
            String pattern = string(settings, "student_id_pattern");
            if (string(c, "userStudentID").isEmpty() || !pattern.isEmpty() && !string(c, "userStudentID").matches(pattern)) return server.error("A valid Student ID is required");
        } else {
            String card = cardProblem(c);
            if (card != null) return server.error(card);
        }

        // Promo code, on the first meal plan that is not a subscription.
        JsonObject promo = null;
        String code = string(c, "userPromocode");
        double before = 0;
        for (Priced p : priced) before += p.base;
        if (!code.isEmpty()) {
            promo = promo(siteId, code);
            if (promo == null) return server.error("Promo code not found");
            String problem = promoProblem(promo, before, priced.stream().anyMatch(p -> p.mealPlan));
            if (problem != null) return server.error(problem);
            for (Priced p : priced) {
                if (!p.mealPlan) continue;
                double rate = p.price == 0 ? 0 : p.tax / p.price;
                if (string(promo, "type").equals("discount")) {
                    p.price = string(promo, "adjustment").equals("fixed") ? p.price - number(promo, "value") : p.price * (1 - number(promo, "value") / 100.0);
                    p.tax = rate * p.price;
                }
                p.item.addProperty("promo_code", string(promo, "code"));
                p.item.add("promo_id", server.obj("oid", string(promo, "id")));
                p.item.addProperty("promo_type", string(promo, "type"));
                p.item.addProperty("promo_value", (int) number(promo, "value"));
                p.item.addProperty("promo_adj", string(promo, "adjustment"));
                break;
            }
        }

        // Installments: a plan of an offer made for this site.
        JsonObject installment = null;
        if (INSTALLMENTS.equals(string(body, "userPaymentType"))) {
            for (JsonObject offer : server.list(server.data, "installment_offers")) {
                if (!string(offer, "order_id").equals(string(body, "order_id")) || !string(offer, "site_id").equals(siteId)) continue;
                for (JsonObject plan : server.list(offer, "plans")) {
                    if (string(plan, "PlanId").equals(string(body, "plan_id")) && string(plan, "NumInstallments").equals(string(body, "NumInstallments"))) {
                        installment = server.obj("plan_id", string(plan, "PlanId"), "plan_id_ref", string(plan, "PlanIdRef"),
                                "installments", Integer.parseInt(string(plan, "NumInstallments")), "total", Double.parseDouble(string(plan, "TotalPlanCost")) / 100.0,
                                "tac_ver", string(body, "tac_ver"), "order_id", string(offer, "order_id"));
                    }
                }
            }
            if (installment == null) return server.error("That installment plan was not offered for this order");
        }

        double subtotal = 0, tax = 0;
        JsonArray items = new JsonArray();
        for (Priced p : priced) {
            subtotal += p.price;
            tax += p.tax;
            items.add(p.item);
        }
        String pan = string(c, "userCardNumber").replaceAll("\\D", "");
        JsonObject account = null;
        for (JsonObject a : server.list(server.data, "customers")) if (string(a, "email").equalsIgnoreCase(string(c, "userEmail"))) account = a;
        JsonObject customerDoc = account != null ? AccountRoutes.document(account)
                : server.obj("id", "", "first_name", string(c, "userFirstName"), "last_name", string(c, "userLastName"), "email", string(c, "userEmail"),
                        "address", string(c, "userAddress"), "city", string(c, "userCity"), "state", string(c, "userState"), "zip", string(c, "userZip"),
                        "phone", string(c, "userPhone"), "student_id", c.get("userStudentID"));
        int no = next("orders", 5001);
        String orderId = "ord-" + no;
        // Every order that passes the checks above is stored as approved and processed, with a
        // reference made from its number (PN5001 for ord-5001). No card network or bank is
        // contacted, so an order is never declined here, whereas a real payment service can
        // decline a card.
        JsonObject order = server.obj(
                "id", orderId, "no", no,
                "customer_id", account == null ? JsonNull.INSTANCE : account.get("id"), "site_id", siteId,
                "customer", customerDoc,
                "subtotal", cents(subtotal), "tax", cents(tax), "total", cents(subtotal + tax), "total_rounded", cents(subtotal + tax),
                "items", items,
                "created_at", server.now().truncatedTo(ChronoUnit.MILLIS).toString().replaceAll("(\\d{2}:\\d{2}:\\d{2})Z$", "$1.000Z"),
                "payment_type", installment != null ? INSTALLMENTS : paymentType,
                "type", string(who, "name"), "status", string(year, "name"), "location", string(where, "name"), "term", string(term, "name"),
                "customer_type_id", string(who, "id"), "customer_year_id", string(year, "id"),
                "customer_location_id", string(where, "id"), "customer_term_id", string(term, "id"),
                "promo_code", promo == null ? JsonNull.INSTANCE : promo.get("code"),
                "platform", "android", "response", "Approved", "processed", true,
                "pnref", "PN" + no,
                "card_type", paymentType.equals(CARD) ? cardType(pan) : null,
                "card_last4", paymentType.equals(CARD) ? pan.substring(pan.length() - 4) : null,
                "student", DocServer.flag(c, "is_parent") ? server.obj("first_name", string(c, "student_first_name"), "last_name", string(c, "student_last_name"),
                        "email", string(c, "student_email"), "student_id", c.get("userStudentID")) : null,
                "installment_plan", installment);
        list("orders").add(order);
        for (Priced p : priced) {
            if (p.recurring == null) continue;
            JsonObject payment = p.recurring;
            int n = next("recurring_payments", 7001);
            payment.addProperty("id", "rp-" + n);
            payment.addProperty("profile_id", "RP" + n);
            payment.add("customer_id", account == null ? JsonNull.INSTANCE : account.get("id"));
            payment.addProperty("site_id", siteId);
            payment.addProperty("order_id", orderId);
            list("recurring_payments").add(payment);
        }
        return server.obj("status", "success", "msg", "Your order " + orderId + " was placed.");
    }
}
