/*
 * Holds one or more ordered URLs plus request headers and a user agent, with index selecting the
 * current URL.
 */
package app.player.core;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class DataSource2 {

    public LinkedHashMap urls;
    public String userAgent;
    public HashMap<String, String> headers;
    public int index;
    public DataSource2(String url) {
        urls = new LinkedHashMap<>();
        userAgent = "";
        headers = new HashMap<>();
        String key = "URL_KEY_DEFAULT";
        urls.put(key, url);
        index = 0;
    }

    public Object getCurrentUrl() {
        return getUrlAt(index);
    }

    /**
     * Walks keys in insertion order; an index past the end or a negative one gives null, e.g.
     * getUrlAt(1) when only one URL is stored.
     */
    public Object getUrlAt(int index) {
        int i = 0;
        for (Object o : this.urls.keySet()) {
            if (i == index)
                return this.urls.get(o);
            i++;
        }
        return null;
    }
}
