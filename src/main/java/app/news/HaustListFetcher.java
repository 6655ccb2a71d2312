/*
 * Downloads one fixed list page with jsoup and turns each li under the first element with class
 * "list" into a MessageItemData of title, date and absolute link. A missing list or an IOException
 * gives an empty or partial list instead of an error.
 */
package app.news;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class HaustListFetcher implements ItemSource{

    public static ItemSource source;

    @Override
    public ArrayList<MessageItemData> fetch() {

        ArrayList<MessageItemData> articles = new ArrayList<MessageItemData>();

        try {
            org.jsoup.Connection connection = org.jsoup.Jsoup.connect("http://www.haust.edu.cn/list.jsp?urltype=tree.TreeTempUrl&wbtreeid=1049");
            connection.userAgent("Mozilla/5.0 (MIDP-2.0; U; Adr 9.0.0) UCBrowser U2/1.0.0 Focus/7.0.6 Gecko/63.0 Firefox/63.0 iPhone/7.1 SearchCraft/2.8.2 baiduboxapp/3.2.5.10 BingWeb/9.1 ALiSearchApp/2.4 MttCustomUA/2 QBWebViewType/1 WKType/1");
            // jsoup's get performs the request and parses the HTML; an IOException from it lands
            // in the catch below.
            org.jsoup.nodes.Element element = connection.get();
            if (element == null) {
                return articles;
            }
            ArrayList lists = element.getElementsByClass("list");

            // Only the first element with class "list" is read, and pages without one give an
            // empty list.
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

                // After "new" is removed and the text trimmed, the first 10 characters are kept;
                // shorter text throws StringIndexOutOfBoundsException, which the IOException catch
                // does not handle.
                String time = inner.text().replaceAll("new","").trim().substring(0, 10);
                // The href of the first child is appended to the site root; a li with no child
                // elements throws IndexOutOfBoundsException.
                String linkPath = "http://www.haust.edu.cn/"+inner.child(0).attr("href");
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
