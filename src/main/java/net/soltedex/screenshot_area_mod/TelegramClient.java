package net.soltedex.screenshot_area_mod;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import static java.nio.charset.StandardCharsets.UTF_8;

public class TelegramClient {
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    // @name -> id чата; null, если не найден или API недоступно
    public static CompletableFuture<String> resolveUsernameToId(String username) {
        String name = String.valueOf(username).trim();
        return call("getChat?chat_id=" + enc(name.startsWith("@") ? name : "@" + name))
                .thenApply(r -> r.getAsJsonObject().get("id").getAsString()).exceptionally(e -> null);
    }

    // Самое большое фото профиля -> текстура avatar_<id>; null, если фото нет или ошибка
    public static CompletableFuture<ResourceLocation> fetchAvatar(String chatId, String name) {
        return call("getUserProfilePhotos?user_id=" + enc(chatId)).thenCompose(r -> {
            JsonArray photos = r.getAsJsonObject().getAsJsonArray("photos");
            if (photos == null || photos.size() == 0) return CompletableFuture.completedFuture(null);
            JsonArray sizes = photos.get(0).getAsJsonArray();
            return call("getFile?file_id=" + enc(sizes.get(sizes.size() - 1).getAsJsonObject().get("file_id").getAsString()))
                    .thenCompose(f -> HTTP.sendAsync(get(base() + "/file/bot" + ModConfig.botToken + "/"
                            + f.getAsJsonObject().get("file_path").getAsString()), BodyHandlers.ofByteArray()))
                    .thenApply(resp -> {
                        if (resp.statusCode() / 100 != 2) throw new IllegalStateException("HTTP " + resp.statusCode());
                        try { return NativeImage.m_85058_(new ByteArrayInputStream(resp.body())); }
                        catch (Exception e) { throw new CompletionException(e); }
                    })
                    .thenApplyAsync(img -> Minecraft.m_91087_().m_91097_().m_118490_("avatar_" + chatId, new DynamicTexture(img)),
                            Minecraft.m_91087_()::execute);
        }).exceptionally(e -> null);
    }

    public static void sendFileAsync(File file, String chatId, String caption) {
        CompletableFuture<JsonElement> f;
        try {
            String b = UUID.randomUUID().toString();
            String head = field(b, "chat_id", chatId) + field(b, "caption", caption)
                    + field(b, "disable_notification", String.valueOf(ModConfig.silentMode))
                    + "--" + b + "\r\nContent-Disposition: form-data; name=\"document\"; filename=\""
                    + file.getName().replace('"', '\'') + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
            f = send(HttpRequest.newBuilder(URI.create(base() + "/bot" + ModConfig.botToken + "/sendDocument"))
                    .timeout(Duration.ofMinutes(5)).header("Content-Type", "multipart/form-data; boundary=" + b)
                    .POST(BodyPublishers.concat(BodyPublishers.ofString(head), BodyPublishers.ofFile(file.toPath()),
                            BodyPublishers.ofString("\r\n--" + b + "--\r\n"))).build());
        } catch (Exception e) { f = CompletableFuture.failedFuture(e); }
        f.whenCompleteAsync((r, e) -> JarvisToast.show("TELEGRAM", e == null ? "Отправлено: " + file.getName() : "Ошибка: " + reason(e)),
                Minecraft.m_91087_()::execute);
    }

    // Базу читаем при каждом вызове (тесты подменяют её)
    private static String base() { return System.getProperty("prisma.telegram.api", "https://api.telegram.org"); }

    private static String enc(String s) { return URLEncoder.encode(String.valueOf(s), UTF_8); }

    private static HttpRequest get(String url) { return HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(20)).build(); }

    private static CompletableFuture<JsonElement> call(String methodAndQuery) {
        try { return send(get(base() + "/bot" + ModConfig.botToken + "/" + methodAndQuery)); }
        catch (Exception e) { return CompletableFuture.failedFuture(e); }
    }

    // Ответ API -> result, иначе ошибка с description
    private static CompletableFuture<JsonElement> send(HttpRequest req) {
        return HTTP.sendAsync(req, BodyHandlers.ofString()).thenApply(r -> {
            JsonObject o;
            try { o = JsonParser.parseString(r.body()).getAsJsonObject(); } catch (RuntimeException e) { o = new JsonObject(); }
            if (r.statusCode() / 100 != 2 || !o.has("ok") || !o.get("ok").getAsBoolean())
                throw new IllegalStateException(o.has("description") ? o.get("description").getAsString() : "HTTP " + r.statusCode());
            return o.get("result");
        });
    }

    private static String field(String b, String name, String value) {
        return "--" + b + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + (value == null ? "" : value) + "\r\n";
    }

    private static String reason(Throwable e) {
        while (e instanceof CompletionException && e.getCause() != null) e = e.getCause();
        return e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
    }
}
