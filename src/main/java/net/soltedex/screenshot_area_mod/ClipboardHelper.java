package net.soltedex.screenshot_area_mod;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

public class ClipboardHelper {
    // Последний сохранённый скриншот области (за ним следит ScreenshotAnimator)
    public static volatile File lastSavedFile = null;

    public static void copyImageToClipboard(BufferedImage image) {
        try {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ImageSelection(image), null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // Вызывается не из игрового потока: рисунки уже вшиты, координаты обрезки в пикселях картинки
    public static void processScreenshot(BufferedImage image, int x1, int y1, int x2, int y2) {
        BufferedImage cut = new BufferedImage(x2 - x1, y2 - y1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = cut.createGraphics();
        g.drawImage(image.getSubimage(x1, y1, x2 - x1, y2 - y1), 0, 0, null);

        // Не игровой поток: игрок и мир читаются один раз, при выходе из мира они станут null
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        ClientLevel level = mc.f_91073_;
        String player = p != null ? p.m_7755_().getString() : "Unknown";
        String dimension = level != null ? level.m_46472_().m_135782_().toString() : "Unknown";
        String coords = p != null ? String.format("%d %d %d", (int) Math.floor(p.m_20185_()),
                (int) Math.floor(p.m_20186_()), (int) Math.floor(p.m_20189_())) : "Unknown";

        // Водяные знаки в правом нижнем углу
        Date now = new Date();
        List<String> lines = new ArrayList<>();
        if (ModConfig.watermarkDate) lines.add(new SimpleDateFormat("yyyy-MM-dd").format(now));
        if (ModConfig.watermarkTime) lines.add(new SimpleDateFormat("HH:mm:ss").format(now));
        if (ModConfig.watermarkCoords) lines.add("XYZ: " + coords);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font("SansSerif", Font.BOLD, 14));
        int lineY = cut.getHeight() - 6 - (lines.size() - 1) * 16;
        for (String line : lines) {
            int lineX = cut.getWidth() - g.getFontMetrics().stringWidth(line) - 6;
            g.setColor(new Color(0, 0, 0, 180));
            g.drawString(line, lineX + 1, lineY + 1);
            g.setColor(Color.WHITE);
            g.drawString(line, lineX, lineY);
            lineY += 16;
        }
        g.dispose();

        File saved = null;
        if (ModConfig.saveLocalCopy) {
            try {
                File dir = new File(mc.f_91069_, "screenshots");
                dir.mkdirs();
                String name = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(now);
                File file = new File(dir, name + ".png");
                for (int i = 1; file.exists(); i++) file = new File(dir, name + "_" + i + ".png");
                writePng(cut, file, new String[][] {{"Player", player}, {"Dimension", dimension}, {"Coordinates", coords}});
                saved = file;
                lastSavedFile = file;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (ModConfig.copyToClipboard) copyImageToClipboard(cut);

        if (!ModConfig.botToken.isEmpty() && !ModConfig.defaultChatId.isEmpty()) {
            try {
                File toSend = saved;
                if (toSend == null) {
                    toSend = File.createTempFile("prisma_", ".png");
                    toSend.deleteOnExit();
                    ImageIO.write(cut, "png", toSend);
                }
                TelegramClient.sendFileAsync(toSend, ModConfig.defaultChatId, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // PNG с текстовыми блоками tEXt (их читает MetadataExtractor)
    private static void writePng(BufferedImage image, File file, String[][] text) throws Exception {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), param);
        IIOMetadataNode tEXt = new IIOMetadataNode("tEXt");
        for (String[] entry : text) {
            IIOMetadataNode node = new IIOMetadataNode("tEXtEntry");
            node.setAttribute("keyword", entry[0]);
            node.setAttribute("value", entry[1]);
            tEXt.appendChild(node);
        }
        IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0");
        root.appendChild(tEXt);
        metadata.mergeTree("javax_imageio_png_1.0", root);
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, metadata), param);
        } finally {
            writer.dispose();
        }
    }

    private static class ImageSelection implements Transferable {
        private final Image image;

        ImageSelection(Image image) { this.image = image; }

        @Override
        public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {DataFlavor.imageFlavor}; }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) { return DataFlavor.imageFlavor.equals(flavor); }

        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
            if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
            return image;
        }
    }
}
