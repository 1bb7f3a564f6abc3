/*
 * Null in gives null out; other text gets five entity replacements in turn.
 */
package netutil;

/**
 * Turns the XML escapes of a DIDL-Lite text (&amp;lt; and the like) back into characters.
 */
public final class XmlTextDecoder {
    private XmlTextDecoder() {
    }

    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        // &amp; is replaced last so that "&amp;lt;" ends as "&lt;", not "<".
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
