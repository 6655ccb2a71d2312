/*
 * Downloads one fixed list page with jsoup and turns each li under the first element with class
 * "ybs_content_con" into a MessageItemData. Dates written with three unit characters are rewritten
 * in a dash form and cut from the end of the text. Network failure gives an empty or partial list.
 */
package app.news;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class XscListFetcher implements ItemSource{

    public static ItemSource source;

    @Override
    public ArrayList<MessageItemData> fetch() {

        ArrayList<MessageItemData> articles = new ArrayList<MessageItemData>();

        try {
            org.jsoup.Connection connection = org.jsoup.Jsoup.connect("http://xsc.haust.edu.cn/list.jsp?urltype=tree.TreeTempUrl&wbtreeid=1114");
            connection.userAgent("Mozilla/5.0 (MIDP-2.0; U; Adr 9.0.0) UCBrowser U2/1.0.0 Focus/7.0.6 Gecko/63.0 Firefox/63.0 iPhone/7.1 SearchCraft/2.8.2 baiduboxapp/3.2.5.10 BingWeb/9.1 ALiSearchApp/2.4 MttCustomUA/2 QBWebViewType/1 WKType/1");
            org.jsoup.nodes.Element element = connection.get();
            if (element == null) {
                return articles;
            }
            // Only the first matching container is read; pages without one give an empty list.
            ArrayList lists = element.getElementsByClass("ybs_content_con");

            if (lists.isEmpty()) {
                element = null;
            } else {
                element = (org.jsoup.nodes.Element)lists.get(0);
            }
            if (element==null) {
                return articles;
            }

            Iterator itr = element.getElementsByTag("li").iterator();
            while (itr.hasNext()) {
                org.jsoup.nodes.Element inner = (org.jsoup.nodes.Element) itr.next();

                // The first two date-unit characters become "-", the third is dropped, and "new"
                // is removed before trimming, which makes the date the last 10 characters of the
                // text.
                String time = inner.text().replace("年","-").replace("月","-").replace("日","").replace("new","").trim();
                // The time is the last 10 characters. Text shorter than 10 holds no date, and the
                // item is skipped.
                if (time.length() < 10) {
                    continue;
                }
                // For a 30-character text this keeps characters 20 to 29.
                time = time.substring(time.length()-10,time.length());
                // The first child's href is appended to the site root; a li with no child elements
                // throws IndexOutOfBoundsException.
                String linkPath = "http://xsc.haust.edu.cn/"+inner.child(0).attr("href");
                String title = inner.child(0).attr("title");
                articles.add(new MessageItemData(title, time, linkPath));
            }


        } catch (IOException e) {
            // Items parsed before the failure stay in the returned list.
            e.printStackTrace();
        }
        return articles;
    }
}
