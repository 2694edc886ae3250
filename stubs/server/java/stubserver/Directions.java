// Stand-in for the Directions web service (maps.jalvora.com): a driving route between two points, first along the origin's latitude, then along the destination's longitude.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

final class Directions {

    /** Points per step; each step is a straight street between two corners. */
    private static final int POINTS_PER_STEP = 8;

    private Directions() {
    }

    /** GET …/maps/api/directions/json?origin=lat,lng&amp;destination=lat,lng: status plus routes[0].legs[0].steps[].polyline.points. */
    static NanoHTTPD.Response answer(Map<String, String> params) {
        JsonObject body = new JsonObject();
        double[] from = point(params.get("origin"));
        double[] to = point(params.get("destination"));
        JsonArray routes = new JsonArray();
        if (from == null || to == null) {
            body.addProperty("status", "INVALID_REQUEST");
        } else {
            double[] corner = {from[0], to[1]};
            JsonArray steps = new JsonArray();
            steps.add(step(from, corner));
            steps.add(step(corner, to));
            JsonObject leg = new JsonObject();
            leg.add("steps", steps);
            JsonArray legs = new JsonArray();
            legs.add(leg);
            JsonObject route = new JsonObject();
            route.add("legs", legs);
            routes.add(route);
            body.addProperty("status", "OK");
        }
        body.add("routes", routes);
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", StubServer.GSON.toJson(body));
    }

    private static double[] point(String latLng) {
        String[] parts = latLng == null ? new String[0] : latLng.split(",");
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject step(double[] a, double[] b) {
        StringBuilder encoded = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (int i = 0; i <= POINTS_PER_STEP; i++) {
            long lat = Math.round((a[0] + (b[0] - a[0]) * i / POINTS_PER_STEP) * 1e5);
            long lng = Math.round((a[1] + (b[1] - a[1]) * i / POINTS_PER_STEP) * 1e5);
            encode(lat - lastLat, encoded);
            encode(lng - lastLng, encoded);
            lastLat = lat;
            lastLng = lng;
        }
        JsonObject polyline = new JsonObject();
        polyline.addProperty("points", encoded.toString());
        JsonObject step = new JsonObject();
        step.add("polyline", polyline);
        return step;
    }

    /** Encoded-polyline number: the delta shifted left with its sign folded in, sent 5 bits at a time, low bits first. */
    private static void encode(long delta, StringBuilder out) {
        long v = delta < 0 ? ~(delta << 1) : delta << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
