/*
 * Downloads one fixed news page with jsoup and builds a MessageItemData from each anchor inside
 * the first element with class "grid", with a detail link taken from the anchor's onclick, a title
 * and a trimmed time. Network failure or a missing grid gives an empty or partial list.
 */
package app.news;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class JxglNewsFetcher implements ItemSource {
    public static ItemSource source;
    @Override
    public ArrayList<MessageItemData> fetch() {
        ArrayList<MessageItemData> articles = new ArrayList<MessageItemData>();
        try {
            org.jsoup.Connection connection = org.jsoup.Jsoup.connect("http://jxglxt2.haust.edu.cn/_data/index_newsall.aspx");
            connection.userAgent("Mozilla/5.0 (MIDP-2.0; U; Adr 9.0.0) UCBrowser U2/1.0.0 Focus/7.0.6 Gecko/63.0 Firefox/63.0 iPhone/7.1 SearchCraft/2.8.2 baiduboxapp/3.2.5.10 BingWeb/9.1 ALiSearchApp/2.4 MttCustomUA/2 QBWebViewType/1 WKType/1");
            org.jsoup.nodes.Document doc = connection.get();
            if (doc == null) {
                return articles;
            }

            org.jsoup.helper.Validate.notEmpty("grid");
            org.jsoup.nodes.Element element = null;
            // Collects elements with class "grid" across the whole document in document order;
            // only the first is used.
            ArrayList grids = org.jsoup.select.Collector.collect(new org.jsoup.select.Evaluator.Class("grid"), doc);
            if (grids.size() > 0) {
                element = (org.jsoup.nodes.Element) grids.get(0);
            }
            if (element == null) {
                return articles;
            }

            Iterator itr = element.getElementsByTag("a").iterator();
            while (itr.hasNext()) {
                org.jsoup.nodes.Element inner = (org.jsoup.nodes.Element) itr.next();

                // The onclick text has "popOpen(" and ")" removed and the rest becomes the tid
                // query value, so "popOpen(123)" gives "tid=123".
                String linkPath = "http://jxglxt2.haust.edu.cn/_data/read_detail_news.aspx?tid="+ inner.attr("onclick").replace("popOpen(","").replace(")","");
                String time = inner.child(0).text();
                // When the first child's text starts with "new", the time is read from the second
                // child instead.
                if (time.startsWith("new")) {
                    time = inner.child(1).text();
                }
                // The title is the anchor's trimmed text with the first child's text and the time
                // text removed.
                String title = inner.text().trim().replace(inner.child(0).text(),"").replace(time,"");
                // Drops the first character and the last 10; a 21-character time text leaves
                // characters 1 to 10. Text shorter than 11 characters throws
                // StringIndexOutOfBoundsException, which is not caught here.
                time = time.substring(1,time.length()-10);
                articles.add(new MessageItemData(title,time, linkPath));
            }
        } catch (IOException e) {
            // Anchors parsed before the failure stay in the returned list.
            e.printStackTrace();
        }
        return articles;
    }
}
