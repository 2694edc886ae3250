// Stand-in for the builder's shop endpoints: products by tag, the cart check and orders, over products/<appId>.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response.Status;

/**
 * The app is named by X-JalvoRa-App-Id (or app_id in the query). Products are
 * {id, created_at, updated_at, version, name, description, img[], amount, tags[]}, amounts in the
 * currency's minor unit.
 * <ul>
 * <li>GET shop/products?app_id=&lt;id&gt;&amp;where={"tags":[...]}: the products carrying any of the tags (all without where).</li>
 * <li>POST shop/products/batch {"action":"GET","ids":[...]}: the products of those ids that still exist.</li>
 * <li>POST shop/orders {items:[{id,quantity,amount}], customer:{...}, currency, total}: checked against the
 * products and shop settings, kept in orders/&lt;appId&gt;.json, 201 {"id": n}. Refusals are {code, message}:
 * 400/102 no items or no JSON; 403/104 unknown product, 106 changed price, 107 quantity under 1, 108 other
 * total; 400/301 a required customer field missing, 302 bad e-mail, 303 a country not shipped to;
 * 403/304 the shop takes no payments ("accepts_payments": false in its settings).</li>
 * </ul>
 * The total is order sum plus shipping, plus VAT (rate % of both) unless the settings say VAT is included.
 */
final class Shop {
    private static final String[] REQUIRED = {"first_name", "last_name", "address_one", "postal_code", "city", "email", "country"};
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private Shop() {
    }

    private static String appId(NanoHTTPD.IHTTPSession s) {
        String appId = s.getHeaders().get("x-jalvora-app-id");
        return appId != null ? appId : s.getParms().get("app_id");
    }

    private static JsonArray productsOf(StubServer server, String appId) throws IOException {
        JsonElement products = appId == null ? null : server.read("products/" + appId + ".json");
        return products == null ? new JsonArray() : products.getAsJsonArray();
    }

    private static JsonObject product(JsonArray products, String id) {
        for (JsonElement p : products) {
            if (p.getAsJsonObject().get("id").getAsString().equals(id)) return p.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject body(NanoHTTPD.IHTTPSession s) throws IOException {
        try {
            Map<String, String> files = new HashMap<>();
            s.parseBody(files);
            return JsonParser.parseString(files.getOrDefault("postData", "")).getAsJsonObject();
        } catch (NanoHTTPD.ResponseException | JsonSyntaxException | IllegalStateException e) {
            return null;
        }
    }

    static NanoHTTPD.Response products(StubServer server, NanoHTTPD.IHTTPSession s) throws IOException {
        String where = s.getParms().get("where");
        Set<String> tags = new HashSet<>();
        if (where != null && !where.isEmpty()) {
            JsonParser.parseString(where).getAsJsonObject().getAsJsonArray("tags").forEach(t -> tags.add(t.getAsString()));
        }
        JsonArray found = new JsonArray();
        for (JsonElement p : productsOf(server, appId(s))) {
            JsonArray own = p.getAsJsonObject().getAsJsonArray("tags");
            boolean keep = tags.isEmpty();
            for (int i = 0; own != null && i < own.size(); i++) keep |= tags.contains(own.get(i).getAsString());
            if (keep) found.add(p);
        }
        return json(Status.OK, found);
    }

    static NanoHTTPD.Response batch(StubServer server, NanoHTTPD.IHTTPSession s) throws IOException {
        JsonObject body = body(s);
        if (body == null || !body.has("ids") || !"GET".equals(body.get("action").getAsString())) {
            return refuse(Status.BAD_REQUEST, 102, "expected {\"action\":\"GET\",\"ids\":[...]}");
        }
        JsonArray products = productsOf(server, appId(s));
        JsonArray found = new JsonArray();
        for (JsonElement id : body.getAsJsonArray("ids")) {
            JsonObject p = product(products, id.getAsString());
            if (p != null) found.add(p);
        }
        return json(Status.OK, found);
    }

    static NanoHTTPD.Response order(StubServer server, NanoHTTPD.IHTTPSession s) throws IOException {
        String appId = appId(s);
        JsonElement settingsFile = appId == null ? null : server.read("ecommerce/" + appId + ".json");
        if (settingsFile == null) return refuse(Status.NOT_FOUND, 404, "no shop for app " + appId);
        JsonObject settings = settingsFile.getAsJsonObject();
        if (settings.has("accepts_payments") && !settings.get("accepts_payments").getAsBoolean()) {
            return refuse(Status.FORBIDDEN, 304, "the shop does not take payments");
        }
        JsonObject order = body(s);
        if (order == null || !order.has("items") || order.getAsJsonArray("items").size() == 0) {
            return refuse(Status.BAD_REQUEST, 102, "the order has no items");
        }
        JsonArray products = productsOf(server, appId);
        long sum = 0;
        for (JsonElement e : order.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject p = product(products, item.get("id").getAsString());
            if (p == null) return refuse(Status.FORBIDDEN, 104, "unknown product " + item.get("id").getAsString());
            if (p.get("amount").getAsLong() != item.get("amount").getAsLong()) {
                return refuse(Status.FORBIDDEN, 106, "the price of " + p.get("name").getAsString() + " changed");
            }
            if (item.get("quantity").getAsInt() < 1) return refuse(Status.FORBIDDEN, 107, "quantity under 1");
            sum += p.get("amount").getAsLong() * item.get("quantity").getAsInt();
        }
        long total = sum + settings.get("shipping_cost").getAsLong();
        JsonObject vat = settings.getAsJsonObject("vat");
        if (vat != null && !vat.get("included").getAsBoolean()) {
            total += Math.round(total * vat.get("rate").getAsInt() / 100.0);
        }
        if (!order.has("total") || order.get("total").getAsLong() != total) {
            return refuse(Status.FORBIDDEN, 108, "the total is " + total);
        }
        JsonObject customer = order.has("customer") ? order.getAsJsonObject("customer") : new JsonObject();
        for (String field : REQUIRED) {
            JsonElement value = customer.get(field);
            if (value == null || value.isJsonNull() || value.getAsString().trim().isEmpty()) {
                return refuse(Status.BAD_REQUEST, 301, "missing " + field);
            }
        }
        if (!EMAIL.matcher(customer.get("email").getAsString()).matches()) {
            return refuse(Status.BAD_REQUEST, 302, "not an e-mail address: " + customer.get("email").getAsString());
        }
        boolean shipped = false;
        for (JsonElement c : settings.getAsJsonArray("shipping_countries")) {
            shipped |= c.getAsString().equals(customer.get("country").getAsString());
        }
        if (!shipped) return refuse(Status.BAD_REQUEST, 303, "no shipping to " + customer.get("country").getAsString());
        synchronized (server) {
            JsonElement kept = server.read("orders/" + appId + ".json");
            JsonArray orders = kept == null ? new JsonArray() : kept.getAsJsonArray();
            order.addProperty("received_at", Instant.now().toString());
            orders.add(order);
            server.write("orders/" + appId + ".json", orders);
            JsonObject reply = new JsonObject();
            reply.addProperty("id", orders.size());
            return json(Status.CREATED, reply);
        }
    }

    private static NanoHTTPD.Response refuse(Status status, int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        return json(status, body);
    }

    private static NanoHTTPD.Response json(Status status, JsonElement body) {
        return NanoHTTPD.newFixedLengthResponse(status, "application/json; charset=utf-8", body.toString());
    }
}
