package net.soltedex.screenshot_area_mod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import net.minecraft.client.Minecraft;

public class ModConfig {
    public static String botToken = "";
    public static String defaultChatId = "";
    public static String discordWebhook = "";

    // Настройки скрытности и поведения
    public static boolean silentMode = false;
    public static boolean defaultPixelated = false;
    public static int defaultToolIndex = 2;

    // Автоматизация и оповещения
    public static boolean copyToClipboard = true;
    public static boolean useToasts = true;
    public static boolean saveLocalCopy = true;

    // Водяные знаки
    public static boolean watermarkDate = false;
    public static boolean watermarkTime = false;
    public static boolean watermarkCoords = false;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static void load() {
        File file = new File(Minecraft.m_91087_().f_91069_, "config/prisma_mod.json");
        if (file.exists()) {
            try (FileReader reader = new FileReader(file)) {
                ConfigData data = GSON.fromJson(reader, ConfigData.class);
                if (data != null) {
                    botToken = data.botToken != null ? data.botToken : "";
                    defaultChatId = data.defaultChatId != null ? data.defaultChatId : "";
                    discordWebhook = data.discordWebhook != null ? data.discordWebhook : "";
                    silentMode = data.silentMode;
                    defaultPixelated = data.defaultPixelated;
                    defaultToolIndex = data.defaultToolIndex;
                    copyToClipboard = data.copyToClipboard;
                    useToasts = data.useToasts;
                    saveLocalCopy = data.saveLocalCopy;
                    watermarkDate = data.watermarkDate;
                    watermarkTime = data.watermarkTime;
                    watermarkCoords = data.watermarkCoords;
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    public static void save() {
        File dir = new File(Minecraft.m_91087_().f_91069_, "config");
        dir.mkdirs();
        File file = new File(dir, "prisma_mod.json");
        try (FileWriter writer = new FileWriter(file)) {
            ConfigData data = new ConfigData();
            data.botToken = botToken;
            data.defaultChatId = defaultChatId;
            data.discordWebhook = discordWebhook;
            data.silentMode = silentMode;
            data.defaultPixelated = defaultPixelated;
            data.defaultToolIndex = defaultToolIndex;
            data.copyToClipboard = copyToClipboard;
            data.useToasts = useToasts;
            data.saveLocalCopy = saveLocalCopy;
            data.watermarkDate = watermarkDate;
            data.watermarkTime = watermarkTime;
            data.watermarkCoords = watermarkCoords;
            GSON.toJson(data, writer);
        } catch (Exception e) { e.printStackTrace(); }
    }

    private static class ConfigData {
        String botToken, defaultChatId, discordWebhook;
        boolean silentMode, defaultPixelated, copyToClipboard = true, useToasts = true, saveLocalCopy = true;
        int defaultToolIndex = 2;
        boolean watermarkDate, watermarkTime, watermarkCoords;
    }
}
