// Stand-in for the game and its loader (Minecraft 1.20.1 + Forge 47): loads the mod as Forge does, joins a world,
// and feeds the mod a player's input, ticks and frames. The start (Main) and the tests drive the game through it.
package prisma.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.lwjgl.glfw.GLFW;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class Host {
    /** Every line the game printed: chat, toasts, screen changes, frames. */
    public static final List<String> LOG = new CopyOnWriteArrayList<>();
    public static volatile boolean controlDown, shiftDown;
    private static final NamedGuiOverlay HOTBAR = new NamedGuiOverlay(new ResourceLocation("minecraft", "hotbar"));
    private static final Map<String, Integer> KEYS = Map.of("F2", GLFW.GLFW_KEY_F2, "ESCAPE", GLFW.GLFW_KEY_ESCAPE,
            "ENTER", GLFW.GLFW_KEY_ENTER, "BACKSPACE", GLFW.GLFW_KEY_BACKSPACE);

    public final Minecraft mc;
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final GameClassLoader loader;
    private double mouseX, mouseY;

    public static void print(String line) {
        LOG.add(line);
        System.out.println(line);
    }

    /** Loads the mod (a jar, or a folder of its classes and resources) the way Forge does and joins a world. */
    public static Host start(Path mod, File gameDir, String playerName) throws Exception {
        return new Host(mod, gameDir, playerName);
    }

    private Host(Path mod, File gameDir, String playerName) throws Exception {
        gameDir.mkdirs();
        mc = new Minecraft(gameDir, new RenderTarget(generatedFrame()));
        loader = new GameClassLoader(mod.toUri().toURL(), Host.class.getClassLoader());
        Path root = Files.isDirectory(mod) ? mod : FileSystems.newFileSystem(mod).getPath("/");

        Matcher id = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(root.resolve("META-INF/mods.toml")));
        if (!id.find()) throw new IllegalStateException("mods.toml names no mod");
        String modId = id.group(1);
        applyMixinConfigs(root);

        IEventBus modBus = new EventBus();
        String modClass = null;
        List<String> subscribers = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(p)).accept(node, ClassReader.SKIP_CODE);
                for (AnnotationNode a : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                    if (a.desc.equals("Lnet/minecraftforge/fml/common/Mod;") && modId.equals(a.values.get(1))) modClass = node.name;
                    if (a.desc.equals("Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;")) subscribers.add(node.name);
                }
            }
        }
        if (modClass == null) throw new IllegalStateException("No @Mod class for " + modId);
        FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(modBus));
        try {
            loadClass(modClass).getConstructor().newInstance();
        } finally {
            FMLJavaModLoadingContext.set(null);
        }
        print("[LOAD] mod " + modId + " (" + Type.getObjectType(modClass).getClassName() + ")");
        for (String s : subscribers) {
            MinecraftForge.EVENT_BUS.register(loadClass(s));
            print("[LOAD] event subscriber " + Type.getObjectType(s).getClassName());
        }
        modBus.post(new RegisterKeyMappingsEvent(keyMappings));
        modBus.post(new RegisterGuiOverlaysEvent());
        modBus.post(new FMLClientSetupEvent());
        for (KeyMapping k : keyMappings) print("[LOAD] key " + k.m_90860_() + " = " + keyName(k.getKeyCode()));

        mc.f_91073_ = new ClientLevel(new ResourceKey<>(new ResourceLocation("minecraft", "overworld")));
        mc.f_91074_ = new LocalPlayer(playerName, 0.5, 64, 0.5);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        for (String literal : dispatcher.getLiterals().keySet()) print("[LOAD] command /" + literal);
    }

    private Class<?> loadClass(String internalName) throws ClassNotFoundException {
        return Class.forName(Type.getObjectType(internalName).getClassName(), true, loader);
    }

    private void applyMixinConfigs(Path root) throws IOException {
        Path manifestFile = root.resolve("META-INF/MANIFEST.MF");
        if (!Files.exists(manifestFile)) return;
        String configs;
        try (InputStream in = Files.newInputStream(manifestFile)) {
            configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
        }
        if (configs == null) return;
        Gson gson = new Gson();
        for (String name : configs.split(",")) {
            JsonObject config = gson.fromJson(Files.readString(root.resolve(name.trim())), JsonObject.class);
            JsonObject mappings = config.has("refmap")
                    ? gson.fromJson(Files.readString(root.resolve(config.get("refmap").getAsString())), JsonObject.class).getAsJsonObject("mappings")
                    : new JsonObject();
            for (String side : new String[] {"mixins", "client"}) {
                JsonArray list = config.getAsJsonArray(side);
                if (list == null) continue;
                for (var m : list) {
                    String cls = config.get("package").getAsString() + "." + m.getAsString();
                    Map<String, String> refmap = new HashMap<>();
                    JsonObject entries = mappings.getAsJsonObject(cls.replace('.', '/'));
                    if (entries != null) entries.entrySet().forEach(e -> refmap.put(e.getKey(), e.getValue().getAsString()));
                    loader.addMixin(cls, refmap);
                }
            }
        }
    }

    private static NativeImage generatedFrame() {
        NativeImage frame = new NativeImage(1920, 1080, false);
        for (int y = 0; y < 1080; y++)
            for (int x = 0; x < 1920; x++) frame.m_84988_(x, y, 0xFF000000 | (128 << 16) | (y * 255 / 1080 << 8) | (x * 255 / 1920));
        return frame;
    }

    private static String keyName(int code) {
        for (var e : KEYS.entrySet()) if (e.getValue() == code) return e.getKey();
        return String.valueOf((char) code);
    }

    // ---- the player's input, one method per typed line ----

    public void key(String name, boolean ctrl, boolean shift) {
        Integer code = KEYS.get(name);
        if (code == null && name.length() == 1 && name.charAt(0) >= 'A' && name.charAt(0) <= 'Z') code = GLFW.GLFW_KEY_A + name.charAt(0) - 'A';
        if (code == null) throw new IllegalArgumentException("Unknown key " + name);
        controlDown = ctrl;
        shiftDown = shift;
        try {
            Screen screen = mc.f_91080_;
            if (screen != null) screen.m_7933_(code, 0, (ctrl ? GLFW.GLFW_MOD_CONTROL : 0) | (shift ? GLFW.GLFW_MOD_SHIFT : 0));
            else if (code == GLFW.GLFW_KEY_ESCAPE) mc.m_91152_(newPauseScreen());
            else for (KeyMapping k : keyMappings) if (k.getKeyCode() == code) k.click();
            tick();
        } finally {
            controlDown = shiftDown = false;
        }
    }

    private Screen newPauseScreen() {
        try {
            return (Screen) Class.forName("net.minecraft.client.gui.screens.PauseScreen", true, loader)
                    .getConstructor(boolean.class).newInstance(true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void type(String text) {
        Screen screen = mc.f_91080_;
        if (screen != null) for (char c : text.toCharArray()) screen.m_5534_(c, 0);
        tick();
    }

    public void click(double x, double y, int button) {
        mouse(x, y, s -> new ScreenEvent.MouseButtonPressed.Pre(s, x, y, button), s -> s.m_6375_(x, y, button));
    }

    public void drag(double x, double y, int button) {
        double dx = x - mouseX, dy = y - mouseY;
        mouse(x, y, s -> new ScreenEvent.MouseDragged.Pre(s, x, y, button), s -> s.m_7979_(x, y, button, dx, dy));
    }

    public void release(double x, double y, int button) {
        mouse(x, y, s -> new ScreenEvent.MouseButtonReleased.Pre(s, x, y, button), s -> s.m_6348_(x, y, button));
    }

    public void scroll(double x, double y, double delta) {
        mouse(x, y, s -> new ScreenEvent.MouseScrolled.Pre(s, x, y, delta), s -> s.m_6050_(x, y, delta));
    }

    /** Moves the mouse, posts the input's Pre event and, unless a listener cancels it, hands the input to the screen. */
    private void mouse(double x, double y, Function<Screen, ScreenEvent> pre, Consumer<Screen> handler) {
        mouseX = x;
        mouseY = y;
        Screen screen = mc.f_91080_;
        if (screen != null && !MinecraftForge.EVENT_BUS.post(pre.apply(screen))) handler.accept(screen);
        tick();
    }

    public void command(String text) {
        try {
            dispatcher.execute(text.startsWith("/") ? text.substring(1) : text, new CommandSourceStack());
        } catch (CommandSyntaxException e) {
            mc.f_91065_.m_93076_().m_93785_(net.minecraft.network.chat.Component.m_237113_(e.getMessage()));
        }
        tick();
    }

    public void scene(File png) throws IOException {
        try (FileInputStream in = new FileInputStream(png)) {
            mc.m_91385_().frame = NativeImage.m_85058_(in);
        }
    }

    public void tp(double x, double y, double z) { mc.f_91074_.m_6034_(x, y, z); }

    /** Renders one frame and prints the text and textures it drew. */
    public List<String> render() {
        List<String> drawn = new ArrayList<>();
        frame(drawn);
        print("[FRAME]");
        drawn.forEach(line -> print("  " + line));
        return drawn;
    }

    /** Runs the game loop (work queued for the game thread, ticks, frames) for the given time. */
    public void waitMs(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            tick();
            Thread.sleep(Math.max(0, Math.min(50, end - System.currentTimeMillis())));
        } while (System.currentTimeMillis() < end);
    }

    public void tick() {
        mc.runTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        frame(new ArrayList<>());
    }

    private void frame(List<String> out) {
        GuiGraphics graphics = new GuiGraphics(out);
        MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(mc.m_91268_(), graphics, HOTBAR));
        Screen screen = mc.f_91080_;
        if (screen != null) {
            screen.m_88315_(graphics, (int) mouseX, (int) mouseY, 0f);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics));
        }
        mc.m_91300_().m_94920_(graphics);
    }
}
