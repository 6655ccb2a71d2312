/*
 * Stand-in for the three school news sites (app.news: HaustListFetcher, XscListFetcher,
 * JxglNewsFetcher). A small HTTP server that the app's JVM uses as its HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the fetchers keep their own addresses.
 * For each of the three list addresses it builds, on every request, a list page in the markup that
 * fetcher parses from the site's data file (haust.txt, xsc.txt, jxgl.txt in its data folder);
 * any other address, and a site whose data file is missing, answers 404.
 */
package newsites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class NewsSites {
    public static final String HAUST = "http://www.haust.edu.cn/list.jsp?urltype=tree.TreeTempUrl&wbtreeid=1049";
    public static final String XSC = "http://xsc.haust.edu.cn/list.jsp?urltype=tree.TreeTempUrl&wbtreeid=1114";
    public static final String JXGL = "http://jxglxt2.haust.edu.cn/_data/index_newsall.aspx";
    private static final Map<String, String> DATA_FILES = Map.of(HAUST, "haust.txt", XSC, "xsc.txt", JXGL, "jxgl.txt");

    private final HttpServer server;
    private final Path dataFolder;

    private NewsSites(HttpServer server, Path dataFolder) {
        this.server = server;
        this.dataFolder = dataFolder;
    }

    /** Serves the data files of stubs/newsites on 127.0.0.1:port (0 takes any free port). */
    public static NewsSites start(int port) throws IOException {
        return start(port, Paths.get("stubs/newsites"));
    }

    public static NewsSites start(int port, Path dataFolder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        NewsSites sites = new NewsSites(server, dataFolder);
        server.createContext("/", sites::answer);
        server.start();
        return sites;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] arguments) throws IOException {
        NewsSites sites = start(arguments.length > 0 ? Integer.parseInt(arguments[0]) : 8088);
        System.out.println("News sites stand-in on 127.0.0.1:" + sites.port()
                + "; run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + sites.port());
    }

    private void answer(HttpExchange exchange) throws IOException {
        // Through a proxy the request line holds the whole address; asked directly, the Host header names the site.
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String address = "http://" + host + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        String dataFile = DATA_FILES.get(address);
        Path data = dataFile == null ? null : dataFolder.resolve(dataFile);
        byte[] body;
        int status = 200;
        if (data != null && Files.isRegularFile(data)) {
            body = page(address, readItems(data)).getBytes(StandardCharsets.UTF_8);
        } else {
            status = 404;
            body = "<html><body>404 Not Found</body></html>".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** One item a line: date, article id, title and an optional "new" mark, split by tabs; '#' starts a comment. */
    private static List<String[]> readItems(Path data) throws IOException {
        List<String[]> items = new ArrayList<>();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                items.add(line.split("\t"));
            }
        }
        return items;
    }

    private static String page(String address, List<String[]> items) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>通知</title></head><body>\n");
        if (address.equals(JXGL)) {
            // A grid of links: popOpen(id) in onclick, the "[date time]" span first (after a "new" span
            // when marked), then the title as the link's own text.
            html.append("<div class=\"top\"><a href=\"index.aspx\">教务管理系统</a></div>\n<table class=\"grid\">\n");
            for (String[] item : items) {
                html.append("<tr><td><a href=\"javascript:void(0)\" onclick=\"popOpen(").append(item[1]).append(")\">")
                        .append(isNew(item) ? "<span>new</span>" : "")
                        .append("<span>[").append(item[0]).append("]</span>").append(escape(item[2])).append("</a></td></tr>\n");
            }
            html.append("</table>\n");
        } else if (address.equals(XSC)) {
            // Rows of the first "ybs_content_con": the link first, the date as "yyyy年MM月dd日" last.
            html.append("<ul class=\"menu\"><li><a href=\"index.htm\">首页</a></li></ul>\n<div class=\"ybs_content_con\"><ul>\n");
            for (String[] item : items) {
                String[] date = item[0].split("-");
                html.append("<li><a href=\"info/1114/").append(item[1]).append(".htm\" title=\"").append(escape(item[2])).append("\">")
                        .append(escape(item[2])).append("</a>").append(isNew(item) ? "<font color=\"red\">new</font>" : "")
                        .append("<span>").append(date[0]).append("年").append(date[1]).append("月").append(date[2]).append("日</span></li>\n");
            }
            html.append("</ul></div>\n");
        } else {
            // Rows of the first "list": one link holding an optional "new" mark, the date "yyyy-MM-dd", then the title.
            html.append("<ul class=\"menu\"><li><a href=\"index.htm\">首页</a></li></ul>\n<div class=\"list\"><ul>\n");
            for (String[] item : items) {
                html.append("<li><a href=\"info/1049/").append(item[1]).append(".htm\" title=\"").append(escape(item[2])).append("\">")
                        .append(isNew(item) ? "<b>new</b>" : "").append("<span>").append(item[0]).append("</span>")
                        .append(escape(item[2])).append("</a></li>\n");
            }
            html.append("</ul></div>\n");
        }
        return html.append("</body></html>\n").toString();
    }

    private static boolean isNew(String[] item) {
        return item.length > 3 && item[3].equals("new");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
