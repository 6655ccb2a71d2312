package app.news;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Scrapes the news list and takes the first "grid" match. Each link inside it becomes one item.
 */
public class JxglNewsFetcher implements ItemSource {
    public static ItemSource source;
    @Override
    public ArrayList<MessageItemData> fetch() {
        ArrayList<MessageItemData> articles = new ArrayList<MessageItemData>();
        try {
            e.a.a.d_2 connection = (e.a.a.d_2) a.b.a.b.a_2.a("http://jxglxt2.haust.edu.cn/_data/index_newsall.aspx");
            connection.a("Mozilla/5.0 (MIDP-2.0; U; Adr 9.0.0) UCBrowser U2/1.0.0 Focus/7.0.6 Gecko/63.0 Firefox/63.0 iPhone/7.1 SearchCraft/2.8.2 baiduboxapp/3.2.5.10 BingWeb/9.1 ALiSearchApp/2.4 MttCustomUA/2 QBWebViewType/1 WKType/1");
            e.a.c.h doc = connection.a();
            // No document means an empty list rather than null.
            if (doc == null) {
                return articles;
            }

            a.b.a.b.a_2.d("grid");
            e.a.c.k element = null;
            ArrayList grids = a.b.a.b.a_2.a(new e.a.e.c_2.p("grid"), doc);
            if (grids.size() > 0) {
                element = (e.a.c.k) grids.get(0);
            }
            if (element == null) {
                return articles;
            }

            Iterator itr = element.g("a").iterator();
            while (itr.hasNext()) {
                e.a.c.k inner = (e.a.c.k) itr.next();

                // The detail id is the onclick argument with the popOpen( wrapper removed. For
                // example, popOpen(42) gives tid=42.
                String linkPath = "http://jxglxt2.haust.edu.cn/_data/read_detail_news.aspx?tid="+ inner.b("onclick").replace("popOpen(","").replace(")","");
                String tiem = inner.c(0).r();
                // If the first child's text starts with "new", the time is read from the second
                // child instead.
                if (tiem.startsWith("new")) {
                    tiem = inner.c(1).r();
                }
                String title = inner.r().trim().replace(inner.c(0).r(),"");
                // Drops the first character and the last ten. A 12-character string keeps only
                // index 1; text shorter than 11 characters throws.
                tiem = tiem.substring(1,tiem.length()-10);
                articles.add(new MessageItemData(title,tiem, linkPath));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return articles;
    }
}
