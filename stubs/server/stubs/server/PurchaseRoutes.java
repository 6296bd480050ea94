package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A customer's purchases: the orders placed for one site (data "orders": seed/orders.json and what
 * cart/mobile_payment records, see BuyRoutes), oldest first, and the recurring payments still
 * active (data "recurring_payments": the same two sources), which the customer may cancel. A
 * cancelled payment is kept with its "cancelled_at" and no longer listed. Orders and payments
 * answer in the shapes of models/AccountOrder.kt and AccountRecurringPayment.kt; an order recorded
 * without its customer document answers with the account's.
 */
public class PurchaseRoutes {
    private final DocServer server;

    private PurchaseRoutes(DocServer server) {
        this.server = server;
    }

    static void register(DocServer server) {
        PurchaseRoutes routes = new PurchaseRoutes(server);
        server.get("customer/orders", r -> routes.orders(r.param("customer_id"), r.param("site_id")));
        server.get("customer/recurring_payments", r -> routes.recurringPayments(r.param("customer_id")));
        server.post("customer/delete_recurring_payment", r -> routes.cancel(r.param("customer_id"), r.param("recurring_payment_id")));
    }

    private static String string(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private JsonObject customer(String id) {
        if (id == null || id.isEmpty()) return null;
        for (JsonObject c : server.list(server.data, "customers")) if (string(c, "id").equals(id)) return c;
        return null;
    }

    private JsonObject orders(String customerId, String siteId) {
        JsonObject customer = customer(customerId);
        if (customer == null) return server.error("No customer with id " + customerId);
        if (siteId == null || server.site(siteId) == null) return server.error("No site with id " + siteId);
        List<JsonObject> own = server.list(server.data, "orders").stream()
                .filter(o -> string(o, "customer_id").equals(customerId) && string(o, "site_id").equals(siteId))
                .sorted(Comparator.comparing(o -> Instant.parse(string(o, "created_at"))))
                .collect(Collectors.toList());
        JsonArray out = new JsonArray();
        for (JsonObject o : own) {
            JsonObject order = o.deepCopy();
            if (!order.has("customer") || order.get("customer").isJsonNull()) order.add("customer", AccountRoutes.document(customer));
            out.add(order);
        }
        return server.obj("status", "success", "records", out.size(), "orders", out);
    }

    private JsonArray active(String customerId) {
        JsonArray out = new JsonArray();
        for (JsonObject p : server.list(server.data, "recurring_payments")) {
            if (string(p, "customer_id").equals(customerId) && !p.has("cancelled_at")) out.add(p.deepCopy());
        }
        return out;
    }

    private JsonObject recurringPayments(String customerId) {
        if (customer(customerId) == null) return server.error("No customer with id " + customerId);
        JsonArray payments = active(customerId);
        return server.obj("status", "success", "records", payments.size(), "recurring_payments", payments);
    }

    private JsonObject cancel(String customerId, String paymentId) {
        if (customer(customerId) == null) return server.error("No customer with id " + customerId);
        JsonObject payment = null;
        for (JsonObject p : server.list(server.data, "recurring_payments")) {
            if (string(p, "id").equals(paymentId) && string(p, "customer_id").equals(customerId) && !p.has("cancelled_at")) payment = p;
        }
        if (payment == null) return server.error("No recurring payment with id " + paymentId + " was found for you");
        payment.addProperty("cancelled_at", server.now().toString());
        JsonArray payments = active(customerId);
        return server.obj("status", "success", "msg", "Your recurring payment has been cancelled.", "records", payments.size(), "recurring_payments", payments);
    }
}
