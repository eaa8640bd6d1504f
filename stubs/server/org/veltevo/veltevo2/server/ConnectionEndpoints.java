/*
 * Part of the stand-in API server (see ApiServer): apps and devices. The networks and each
 * person's connections, sync and disconnect, requests for new apps, the activities they synced,
 * one-time tokens, and the bridge connection pages the connect web view opens.
 */
package org.veltevo.veltevo2.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class ConnectionEndpoints {

    static void register(ApiServer s) {
        Store store = s.store;

        s.on("GET", "v1/connections", true, c -> {
            Map<String, Store.Connection> mine = store.connectionsOf(c.me());
            List<Object> preferred = new ArrayList<>(), available = new ArrayList<>(), existing = new ArrayList<>();
            for (Store.Network n : store.networks.values()) {
                if (n.preferred) preferred.add(network(store, n));
                else if (!mine.containsKey(n.id)) available.add(network(store, n));
            }
            for (Store.Connection con : mine.values()) existing.add(connected(store, con));
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("PreferredConnections", preferred);
            json.put("AvailableConnections", available);
            json.put("ExistingConnections", existing);
            return json;
        });
        s.on("GET", "v1/connections/*", true, c -> {
            Store.Network n = network(store, c.arg(0));
            Store.Connection con = store.connectionsOf(c.me()).get(n.id);
            Map<String, Object> json = new LinkedHashMap<>();
            json.put(n.preferred ? "PreferredConnection" : "AvailableConnection", network(store, n));
            json.put("ExistingConnection", con == null ? null : connected(store, con));
            return json;
        });
        // Sync now: the network's data is fetched again, so the connection's last update is now.
        s.on("PUT", "v1/connections/*", true, c -> {
            connection(store, c).lastUpdate = LocalDateTime.now();
            return null;
        });
        s.on("DELETE", "v1/connections/*", true, c -> {
            store.connectionsOf(c.me()).remove(connection(store, c).network.id);
            return null;
        });
        s.on("POST", "v1/feedback/connections", true, c -> {
            Map<String, Object> request = c.json();
            request.put("PersonId", c.me().id);
            store.connectionRequests.add(request);
            return null;
        });
        s.on("GET", "v1/device/tokens/onetime", true, c -> {
            String token = UUID.randomUUID().toString();
            store.oneTimeTokens.put(token, c.me().id);
            return Map.of("deviceToken", token);
        });

        // Synced activities: the person's stream items that came from a network (NetworkId), newest
        // first; the count of those not yet listed is what the stream announces.
        s.on("GET", "v2/stream/synced", true, c -> {
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> item : synced(store, c.me())) {
                Map<String, Object> copy = new LinkedHashMap<>(item);
                copy.putIfAbsent("Id", item.get("StreamItemId"));
                items.add(0, copy);
                store.syncedSeen.add(item);
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("StreamItems", items);
            json.put("NextDate", null);
            return json;
        });
        s.on("GET", "v1/useractionprompts/celebrations/count", true, c -> {
            int count = 0;
            for (Map<String, Object> item : synced(store, c.me()))
                if (!store.syncedSeen.contains(item)) count++;
            return Map.of("Count", count);
        });

        // The bridge connection page: the person (by access or one-time token) allows the network
        // named by its short code, and the page redirects to the success page the app watches for.
        s.page("bridgeconnection", ex -> {
            Call c = new Call(s, ex.getRequestMethod(), "bridgeconnection", ex.getRequestURI().getRawQuery(), null, new byte[0]);
            if (ex.getRequestURI().getPath().endsWith("/success")) {
                send(ex, 200, null, "<html><body>Connected</body></html>");
                return;
            }
            String token = c.param("token");
            Store.Person p = store.personForToken(token);
            if (p == null && token != null) p = store.persons.get(store.oneTimeTokens.remove(token));
            Store.Network n = null;
            for (Store.Network each : store.networks.values())
                if (each.shortCode.equals(c.param("shortcode"))) n = each;
            if (p == null || n == null) {
                send(ex, p == null ? 401 : 404, null, "<html><body>Unable to connect</body></html>");
                return;
            }
            store.connect(p, n, p.name);
            send(ex, 302, s.url() + "/bridgeconnection/success?shortcode=" + n.shortCode, "");
        });
    }

    static List<Map<String, Object>> synced(Store store, Store.Person p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> item : store.streamItems)
            if (p.id.equals(item.get("PersonId")) && store.networks.containsKey(String.valueOf(item.get("NetworkId"))))
                out.add(item);
        return out;
    }

    static Store.Network network(Store store, String id) {
        return ApiServer.found(store.networks.get(id), "Not Found");
    }

    static Store.Connection connection(Store store, Call c) {
        return ApiServer.found(store.connectionsOf(c.me()).get(c.arg(0)), "Not Found");
    }

    /** The network as models/ConnectionsModel.Connection reads it. */
    static Map<String, Object> network(Store store, Store.Network n) {
        int users = 0;
        for (Map<String, Store.Connection> each : store.connections.values())
            if (each.containsKey(n.id)) users++;
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("NetworkId", n.id);
        json.put("Name", n.name);
        json.put("Description", n.description);
        json.put("ShortCode", n.shortCode);
        json.put("NumberOfUsers", String.valueOf(users));
        json.put("Keywords", n.name + " " + n.shortCode);
        json.put("ImageUrl", n.imageUrl);
        json.put("WhatWeSync", n.whatWeSync);
        return json;
    }

    /** The connection as models/ConnectionsModel.Connected reads it. */
    static Map<String, Object> connected(Store store, Store.Connection con) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("ShowSync", true);
        json.put("ShowSyncing", false);
        json.put("ShowFixitLink", false);
        json.put("ConnectedAsName", con.connectedAsName);
        json.put("LastUpdate", con.lastUpdate == null ? null : con.lastUpdate.format(Store.DATE_TIME));
        json.put("FriendlyLastUpdate", friendly(con.lastUpdate));
        json.put("Connection", network(store, con.network));
        return json;
    }

    static String friendly(LocalDateTime time) {
        if (time == null) return "not synced yet";
        long minutes = Duration.between(time, LocalDateTime.now()).toMinutes();
        if (minutes < 1) return "synced just now";
        if (minutes < 60) return "synced " + minutes + " minutes ago";
        if (minutes < 48 * 60) return "synced " + minutes / 60 + " hours ago";
        return "synced " + minutes / (24 * 60) + " days ago";
    }

    static void send(HttpExchange ex, int status, String location, String html) throws IOException {
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        System.out.println("WEB: " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + status);
        if (location != null) ex.getResponseHeaders().set("Location", location);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
