package com.lorretra.application.common;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the firmware server's version.xml, one element per firmware image:
 * <pre>
 * &lt;images&gt;
 *     &lt;image&gt;&lt;id&gt;8011&lt;/id&gt;&lt;least&gt;2.3.4&lt;/least&gt;&lt;file&gt;X9_00.zip&lt;/file&gt;&lt;/image&gt;
 * &lt;/images&gt;
 * </pre>
 * id is the watch's firmware type, least the newest version, file the image under base/id/.
 */
public class DomXmlParse {

    public static class Image {
        public String id;
        public String least;
        public String file;
    }

    public static List<Image> parse(InputStream in) throws Exception {
        List<Image> list = new ArrayList<>();
        // Searches the whole document, so image elements count at any depth, in document order.
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                .getElementsByTagName("image");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            Image image = new Image();
            image.id = text(element, "id");
            image.least = text(element, "least");
            image.file = text(element, "file");
            list.add(image);
        }
        return list;
    }

    private static String text(Element element, String tag) {
        NodeList nodes = element.getElementsByTagName(tag);
        // A missing tag gives "" rather than null; only the first match counts, trimmed.
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }
}
