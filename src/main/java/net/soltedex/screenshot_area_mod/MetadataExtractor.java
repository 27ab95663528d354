package net.soltedex.screenshot_area_mod;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MetadataExtractor {

    public static class ScreenshotInfo {
        public String fileName = "Unknown";
        public String fileSize = "0 KB";
        public String resolution = "Unknown";
        public String date = "Unknown";
        public String player = "No Data (Old format)";
        public String dimension = "No Data";
        public String coordinates = "No Data";
    }

    // Главный метод для чтения информации о файле
    public static ScreenshotInfo extractInfo(File file) {
        ScreenshotInfo info = new ScreenshotInfo();
        if (file == null || !file.exists()) return info;

        info.fileName = file.getName();
        info.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file.lastModified()));

        // Вычисляем размер файла в МБ или КБ
        double sizeBytes = file.length();
        if (sizeBytes >= 1024 * 1024) {
            info.fileSize = String.format("%.2f MB", sizeBytes / (1024.0 * 1024.0));
        } else {
            info.fileSize = String.format("%.2f KB", sizeBytes / 1024.0);
        }

        // Если это видео AVI, просто возвращаем базовую инфу
        if (file.getName().endsWith(".avi")) {
            info.resolution = "Video File";
            info.player = "Video Format";
            return info;
        }

        // Чтение разрешения и скрытых метаданных изображения
        try (ImageInputStream iis = ImageIO.createImageInputStream(file)) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
            if (readers.hasNext()) {
                ImageReader reader = readers.next();
                reader.setInput(iis, true);

                info.resolution = reader.getWidth(0) + "x" + reader.getHeight(0);

                IIOMetadata metadata = reader.getImageMetadata(0);
                if (metadata != null) {
                    String[] formatNames = metadata.getMetadataFormatNames();
                    for (String formatName : formatNames) {
                        Node root = metadata.getAsTree(formatName);
                        parseHiddenTextBlocks(root, info);
                    }
                }
                reader.dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    // Рекурсивный поиск тегов tEXtEntry в дереве метаданных
    private static void parseHiddenTextBlocks(Node node, ScreenshotInfo info) {
        if ("tEXtEntry".equals(node.getNodeName())) {
            NamedNodeMap attrs = node.getAttributes();
            if (attrs != null) {
                Node kwNode = attrs.getNamedItem("keyword");
                Node valNode = attrs.getNamedItem("value");

                if (kwNode != null && valNode != null) {
                    String kw = kwNode.getNodeValue();
                    String val = valNode.getNodeValue();

                    if ("Player".equals(kw)) info.player = val;
                    else if ("Dimension".equals(kw)) info.dimension = val;
                    else if ("Coordinates".equals(kw)) info.coordinates = val;
                }
            }
        }

        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            parseHiddenTextBlocks(children.item(i), info);
        }
    }
}
