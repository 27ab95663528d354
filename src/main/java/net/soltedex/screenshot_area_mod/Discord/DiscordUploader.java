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
        String name = file.getFileName().toString(), boundary = UUID.randomUUID().toString();
        String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"content\"\r\n\r\n" + (caption == null ? "" : caption)
                + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name.replace('"', '\'')
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
        CompletableFuture<HttpResponse<String>> response;
        try {
            if (webhookUrl == null || webhookUrl.isBlank()) throw new IllegalArgumentException("webhook не задан");
            response = HTTP.sendAsync(HttpRequest.newBuilder(new URI(webhookUrl.trim())).timeout(Duration.ofMinutes(5))
                    .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                    .POST(BodyPublishers.concat(BodyPublishers.ofString(head), BodyPublishers.ofFile(file),
                            BodyPublishers.ofString("\r\n--" + boundary + "--\r\n"))).build(), BodyHandlers.ofString());
        } catch (Exception e) { response = CompletableFuture.failedFuture(e); }
        response.handle((r, e) -> {
            Throwable cause = e instanceof CompletionException ? e.getCause() : e;
            if (cause != null) return "Ошибка: " + (cause.getMessage() != null ? cause.getMessage() : cause.getClass().getSimpleName());
            if (r.statusCode() / 100 == 2) return "Отправлено: " + name;
            try { return "Ошибка: " + r.statusCode() + " " + JsonParser.parseString(r.body()).getAsJsonObject().get("message").getAsString(); }
            catch (RuntimeException ignored) { return "Ошибка: " + r.statusCode(); }
        }).thenAcceptAsync(text -> JarvisToast.show("DISCORD", text), Minecraft.m_91087_()::execute);
    }
}
