// Stand-in for the registration server, which can't be had here.
package server;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.*;
import java.util.regex.*;

public class RegistrationServer {

    private final Set<String> mDevices = Collections.synchronizedSet(new HashSet<>());

    public RegistrationServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.createContext("/gcm/", e -> {
            String query = "&" + e.getRequestURI().getRawQuery();
            Matcher app = Pattern.compile("&applicationId=([^&]+)").matcher(query);
            Matcher token = Pattern.compile("&deviceToken=([^&]+)").matcher(query);
            String device = app.find() && token.find() ? app.group(1) + "&" + token.group(1) : null;
            boolean ok = e.getRequestURI().getPath().endsWith("/unregister") ? mDevices.remove(device)
                    : device != null && (mDevices.add(device) || true);
            e.sendResponseHeaders(200, 0);
            e.getResponseBody().write(("<result>" + ok + "</result>").getBytes());
            e.close();
        });
        server.start();
    }

    public boolean holds(String appId, String token) {
        return mDevices.contains(appId + "&" + token);
    }

    public static void main(String[] args) throws Exception {
        new RegistrationServer();
    }
}
