package backend;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (stubs/) for the app's backend server: a small in-memory HTTP server on this machine's
 * loopback, on the JDK's com.sun.net.httpserver. It knows the signed-in account by the session
 * cookie "account" and serves
 * <ul>
 * <li>GET /insurance/list: the account's members;</li>
 * <li>POST /insurance/add: adds a member, unauthorized, refusing an ID number the account already
 * lists;</li>
 * <li>GET /insurance/authstatus/{idCardNo}: the record of an ID number activated elsewhere, or an
 * empty body;</li>
 * <li>GET /insurance/maxnum: the most members allowed, or an empty body for no cap;</li>
 * <li>POST /hrss/querybase {"personId"}: that member's social-insurance record.</li>
 * </ul>
 * An error reply carries {"code", "message"}. The data comes from a data file (load) or from a
 * test's own calls. Run on its own: BackendServer [port [data file]].
 */
public class BackendServer {

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, List<Map<String, Object>>> members = new HashMap<>();
    private final Map<String, Object> records = new HashMap<>();
    private final Map<String, Map<String, Object>> activated = new HashMap<>();
    private Integer maxNum;
    private int nextId = 1;
    private HttpServer server;

    /**
     * @return the member's id, given by the server
     */
    public synchronized String addMember(String account, Map<String, Object> member) {
        String id = String.valueOf(nextId++);
        member.put("id", id);
        if (!members.containsKey(account)) {
            members.put(account, new ArrayList<Map<String, Object>>());
        }
        members.get(account).add(member);
        return id;
    }

    public synchronized void putRecord(String memberId, Map<String, Object> record) {
        records.put(memberId, record);
    }

    public synchronized void activate(String idCardNo) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("idCardNo", idCardNo);
        record.put("auth", true);
        activated.put(idCardNo, record);
    }

    public synchronized void setMaxNum(Integer maxNum) {
        this.maxNum = maxNum;
    }

    /**
     * Loads {"maxNum", "activated": [idCardNo], "accounts": {account: [member with its "record"]}}.
     */
    @SuppressWarnings("unchecked")
    public void load(File dataFile) throws IOException {
        Map<String, Object> data = mapper.readValue(dataFile, Map.class);
        setMaxNum((Integer) data.get("maxNum"));
        for (Object idCardNo : (List<Object>) data.get("activated")) {
            activate((String) idCardNo);
        }
        Map<String, List<Map<String, Object>>> accounts = (Map<String, List<Map<String, Object>>>) data.get("accounts");
        for (Map.Entry<String, List<Map<String, Object>>> account : accounts.entrySet()) {
            for (Map<String, Object> member : account.getValue()) {
                Map<String, Object> record = (Map<String, Object>) member.remove("record");
                String id = addMember(account.getKey(), member);
                if (record != null) {
                    putRecord(id, record);
                }
            }
        }
    }

    /**
     * @param port 0 for a free one
     * @return the base URL it serves at
     */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @SuppressWarnings("unchecked")
    private synchronized void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String account = account(exchange);
        if (path.equals("/insurance/maxnum")) {
            reply(exchange, 200, maxNum);
        } else if (path.startsWith("/insurance/authstatus/")) {
            reply(exchange, 200, activated.get(path.substring("/insurance/authstatus/".length())));
        } else if (path.equals("/hrss/querybase")) {
            Map<String, Object> request = mapper.readValue(exchange.getRequestBody(), Map.class);
            Object record = records.get(request.get("personId"));
            if (record == null) {
                error(exchange, 404, 2, "未查询到该人员的参保信息");
            } else {
                reply(exchange, 200, record);
            }
        } else if (!path.startsWith("/insurance/")) {
            reply(exchange, 404, null);
        } else if (account == null) {
            error(exchange, 401, 1, "请先登录");
        } else if (path.equals("/insurance/list")) {
            List<Map<String, Object>> list = members.get(account);
            reply(exchange, 200, list != null ? list : new ArrayList<>());
        } else if (path.equals("/insurance/add")) {
            Map<String, Object> member = mapper.readValue(exchange.getRequestBody(), Map.class);
            List<Map<String, Object>> list = members.get(account);
            if (list != null) {
                for (Map<String, Object> listed : list) {
                    if (listed.get("idCardNo").equals(member.get("idCardNo"))) {
                        error(exchange, 409, 3, "该身份证号已添加");
                        return;
                    }
                }
            }
            // a new member is not authorized until the e-card flow certifies it
            member.put("auth", false);
            member.put("sitype", false);
            addMember(account, member);
            reply(exchange, 200, member);
        } else {
            reply(exchange, 404, null);
        }
    }

    private static String account(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("account")) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private void error(HttpExchange exchange, int status, int code, String message) throws IOException {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        reply(exchange, status, error);
    }

    /**
     * A null body is sent as an empty one.
     */
    private void reply(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : mapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer();
        backend.load(new File(args.length > 1 ? args[1] : "stubs/backend/data.json"));
        System.out.println("backend stand-in at " + backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }
}
