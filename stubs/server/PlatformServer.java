package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the SDK's platform server on 127.0.0.1: visitor login, orders and order
 * confirmation, answered from the JSON it is sent. Each visitor login makes a new user; each order
 * gets a paid number made from its order number and is kept in orders; a confirmation of an order
 * id answers unpaid unless a test's own call to setPaid(true) says that payments are paid.
 */
public class PlatformServer {
    /** The orders received, by the paid number given back for each. */
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final AtomicInteger lastUserId = new AtomicInteger();
    private final AtomicInteger lastOrder = new AtomicInteger();
    private final HttpServer server;
    private volatile boolean paid;

    public PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/cps/passport/login", new Handler() {
            @Override
            JSONObject answer(JSONObject request) throws JSONException {
                if (!"visitorLogin".equals(request.optString("LoginCommand"))) {
                    return new JSONObject().put("flag", false).put("msg", "不支持的登录方式");
                }
                int userId = lastUserId.incrementAndGet();
                return new JSONObject().put("flag", true).put("data", new JSONObject()
                        .put("UserID", String.valueOf(userId))
                        .put("UserName", "visitor" + userId)
                        .put("AccessToken", UUID.randomUUID().toString()));
            }
        });
        Handler pay = new Handler() {
            @Override
            JSONObject answer(JSONObject request) throws JSONException {
                if (request.optInt("PayCommand") == 1) {
                    return new JSONObject().put("flag", paid && !request.optString("OrderID").isEmpty());
                }
                if (request.optString("OrderNo").isEmpty()) {
                    return new JSONObject().put("flag", false).put("msg", "订单号为空");
                }
                String paidNo = request.getString("OrderNo") + "-" + lastOrder.incrementAndGet();
                orders.put(paidNo, request);
                return new JSONObject().put("flag", true).put("data", new JSONObject().put("paidNo", paidNo));
            }
        };
        server.createContext("/api/cps/pay/googlePay/handle", pay);
        server.createContext("/api/cps/pay/payPal/handle", pay);
        server.start();
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** The domain to put in EgmSDKConstant.Domain.DataMap. */
    public String domain() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private abstract static class Handler implements HttpHandler {
        abstract JSONObject answer(JSONObject request) throws JSONException;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer;
            int status = 200;
            try {
                answer = answer(new JSONObject(body)).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                status = 400;
                answer = e.getMessage().getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        }
    }
}
