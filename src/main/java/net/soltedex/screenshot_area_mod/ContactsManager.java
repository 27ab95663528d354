package net.soltedex.screenshot_area_mod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public class ContactsManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static File getConfigFile() {
        File configDir = new File(Minecraft.m_91087_().f_91069_, "config");
        if (!configDir.exists()) configDir.mkdirs();
        return new File(configDir, "tg_contacts.json");
    }

    public static void saveContacts(List<TelegramContactsScreen.Contact> contacts) {
        try (FileWriter writer = new FileWriter(getConfigFile(), StandardCharsets.UTF_8)) {
            GSON.toJson(contacts, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadContacts() {
        File file = getConfigFile();
        if (!file.exists()) return;
        try (FileReader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            Type listType = new TypeToken<ArrayList<TelegramContactsScreen.Contact>>(){}.getType();
            List<TelegramContactsScreen.Contact> loaded = GSON.fromJson(reader, listType);
            if (loaded != null) {
                TelegramContactsScreen.contacts.clear();
                TelegramContactsScreen.contacts.addAll(loaded);
                for (TelegramContactsScreen.Contact c : TelegramContactsScreen.contacts) {
                    TelegramClient.fetchAvatar(c.chatId, c.name).thenAccept(tex -> c.avatar = tex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
