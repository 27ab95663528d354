package net.soltedex.screenshot_area_mod;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import static java.nio.charset.StandardCharsets.UTF_8;

public class TelegramClient {
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    // null — не найден или ошибка
    public static CompletableFuture<String> resolveUsernameToId(String username) {
        String name = String.valueOf(username).trim();
        return call("getChat?chat_id=" + enc(name.startsWith("@") ? name : "@" + name))
                .thenApply(r -> r.get("id").getAsString()).exceptionally(e -> null);
    }

    public static CompletableFuture<ResourceLocation> fetchAvatar(String chatId, String name) {
        return call("getUserProfilePhotos?user_id=" + enc(chatId)).thenCompose(r -> {
            JsonArray photos = r.getAsJsonArray("photos"), sizes;
            if (photos.size() == 0) return CompletableFuture.completedFuture(null);
            sizes = photos.get(0).getAsJsonArray(); // последний размер — самый большой
            return call("getFile?file_id=" + enc(sizes.get(sizes.size() - 1).getAsJsonObject().get("file_id").getAsString()))
                    .thenCompose(file -> HTTP.sendAsync(get(base() + "/file/bot" + ModConfig.botToken + "/"
                            + file.get("file_path").getAsString()), BodyHandlers.ofInputStream()))
                    .thenApply(resp -> {
                        try (InputStream in = resp.body()) { return NativeImage.m_85058_(in); }
                        catch (Exception e) { throw new CompletionException(e); }
                    })
                    .thenApplyAsync(img -> Minecraft.m_91087_().m_91097_().m_118490_("avatar_" + chatId, new DynamicTexture(img)),
                            Minecraft.m_91087_()::execute);
        }).exceptionally(e -> null);
    }

    public static void sendFileAsync(File file, String chatId, String caption) {
        String boundary = UUID.randomUUID().toString();
        String head = part(boundary, "chat_id", chatId) + part(boundary, "caption", caption) + part(boundary, "disable_notification", "" + ModConfig.silentMode)
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"document\"; filename=\"" + file.getName().replace('"', '\'')
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
        send(() -> HttpRequest.newBuilder(URI.create(base() + "/bot" + ModConfig.botToken + "/sendDocument"))
                .timeout(Duration.ofMinutes(5)).header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(BodyPublishers.concat(BodyPublishers.ofString(head), BodyPublishers.ofFile(file.toPath()),
                        BodyPublishers.ofString("\r\n--" + boundary + "--\r\n"))).build())
                .whenCompleteAsync((r, e) -> {
                    Throwable cause = e instanceof CompletionException ? e.getCause() : e;
                    JarvisToast.show("TELEGRAM", cause == null ? "Отправлено: " + file.getName()
                            : "Ошибка: " + (cause.getMessage() != null ? cause.getMessage() : cause.getClass().getSimpleName()));
                }, Minecraft.m_91087_()::execute);
    }

    private static String base() { return System.getProperty("prisma.telegram.api", "https://api.telegram.org"); }

    private static String enc(String s) { return URLEncoder.encode(String.valueOf(s), UTF_8); }

    private static HttpRequest get(String url) { return HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(20)).build(); }

    private static CompletableFuture<JsonObject> call(String query) { return send(() -> get(base() + "/bot" + ModConfig.botToken + "/" + query)); }

    private static CompletableFuture<JsonObject> send(Callable<HttpRequest> req) {
        try {
            return HTTP.sendAsync(req.call(), BodyHandlers.ofString()).thenApply(r -> {
                JsonObject json;
                try { json = JsonParser.parseString(r.body()).getAsJsonObject(); } catch (RuntimeException e) { json = new JsonObject(); }
                if (r.statusCode() / 100 != 2 || !json.has("ok") || !json.get("ok").getAsBoolean())
                    throw new IllegalStateException(json.has("description") ? json.get("description").getAsString() : "HTTP " + r.statusCode());
                return json.getAsJsonObject("result");
            });
        } catch (Exception e) { return CompletableFuture.failedFuture(e); }
    }

    private static String part(String boundary, String name, String value) {
        return "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + (value == null ? "" : value) + "\r\n";
    }
}
