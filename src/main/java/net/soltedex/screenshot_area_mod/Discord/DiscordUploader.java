package net.soltedex.screenshot_area_mod.Discord;

import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Path;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.client.Minecraft;
import net.soltedex.screenshot_area_mod.JarvisToast;

public class DiscordUploader {
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    public static void uploadAsync(String webhookUrl, Path file, String caption) {
        String name = file.getFileName().toString(), b = UUID.randomUUID().toString();
        String head = "--" + b + "\r\nContent-Disposition: form-data; name=\"content\"\r\n\r\n" + (caption == null ? "" : caption)
                + "\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name.replace('"', '\'')
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
        CompletableFuture<HttpResponse<String>> f;
        try {
            if (webhookUrl == null || webhookUrl.isBlank()) throw new IllegalArgumentException("webhook не задан");
            f = HTTP.sendAsync(HttpRequest.newBuilder(new URI(webhookUrl.trim())).timeout(Duration.ofMinutes(5))
                    .header("Content-Type", "multipart/form-data; boundary=" + b)
                    .POST(BodyPublishers.concat(BodyPublishers.ofString(head), BodyPublishers.ofFile(file),
                            BodyPublishers.ofString("\r\n--" + b + "--\r\n"))).build(), BodyHandlers.ofString());
        } catch (Exception e) { f = CompletableFuture.failedFuture(e); }
        f.handle((r, e) -> {
            Throwable c = e instanceof CompletionException ? e.getCause() : e;
            if (c != null) return "Ошибка: " + (c.getMessage() != null ? c.getMessage() : c.getClass().getSimpleName());
            if (r.statusCode() / 100 == 2) return "Отправлено: " + name;
            try { return "Ошибка: " + r.statusCode() + " " + JsonParser.parseString(r.body()).getAsJsonObject().get("message").getAsString(); }
            catch (RuntimeException ignored) { return "Ошибка: " + r.statusCode(); }
        }).thenAcceptAsync(text -> JarvisToast.show("DISCORD", text), Minecraft.m_91087_()::execute);
    }
}
