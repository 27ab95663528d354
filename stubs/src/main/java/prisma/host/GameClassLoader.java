// Stand-in for the loader's class loading (Forge 47 + Mixin): loads the mod jar and applies its mixins with ASM
// when a target class loads.
package prisma.host;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

public class GameClassLoader extends URLClassLoader {
    private static final String CALLBACK_INFO = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";
    /** target class (internal name) -> mixin classes with their refmap entries */
    private final Map<String, List<Mixin>> mixins = new HashMap<>();

    private record Mixin(ClassNode node, Map<String, String> refmap) {}

    public GameClassLoader(URL modRoot, ClassLoader parent) { super(new URL[] {modRoot}, parent); }

    /** Reads a mixin class of the mod and files it under the target that its @Mixin names. */
    public void addMixin(String className, Map<String, String> refmap) throws IOException {
        ClassNode node = readClass(this, className.replace('.', '/'));
        for (AnnotationNode a : node.invisibleAnnotations == null ? List.<AnnotationNode>of() : node.invisibleAnnotations) {
            if (!a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) continue;
            for (Object target : (List<?>) a.values.get(1)) {
                mixins.computeIfAbsent(((Type) target).getInternalName(), k -> new ArrayList<>()).add(new Mixin(node, refmap));
            }
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        List<Mixin> applied = mixins.get(name.replace('.', '/'));
        if (applied == null) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) return loaded;
            try {
                byte[] bytes = transform(readClass(getParent(), name.replace('.', '/')), applied);
                return defineClass(name, bytes, 0, bytes.length);
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        }
    }

    private static ClassNode readClass(ClassLoader loader, String internalName) throws IOException {
        try (InputStream in = loader.getResourceAsStream(internalName + ".class")) {
            if (in == null) throw new IOException("No class " + internalName);
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, 0);
            return node;
        }
    }

    /** Moves each mixin's methods into the target and calls every @Inject handler at each return of its method. */
    private static byte[] transform(ClassNode target, List<Mixin> applied) {
        for (Mixin mixin : applied) {
            ClassNode moved = new ClassNode();
            mixin.node().accept(new ClassRemapper(moved, new SimpleRemapper(mixin.node().name, target.name)));
            for (MethodNode handler : moved.methods) {
                if (handler.name.equals("<init>")) continue;
                target.methods.add(handler);
                for (AnnotationNode a : handler.invisibleAnnotations == null ? List.<AnnotationNode>of() : handler.invisibleAnnotations) {
                    if (!a.desc.equals("Lorg/spongepowered/asm/mixin/injection/Inject;")) continue;
                    for (Object method : (List<?>) a.values.get(a.values.indexOf("method") + 1)) {
                        String mapped = mixin.refmap().getOrDefault((String) method, (String) method);
                        injectAtReturns(target, mapped.substring(mapped.indexOf(';') + 1), handler, (String) method);
                    }
                }
            }
            Host.print("[MIXIN] " + mixin.node().name.replace('/', '.') + " applied to " + target.name.replace('/', '.'));
        }
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        target.accept(writer);
        return writer.toByteArray();
    }

    private static void injectAtReturns(ClassNode target, String nameAndDesc, MethodNode handler, String id) {
        for (MethodNode m : target.methods) {
            if (!(m.name + m.desc).equals(nameAndDesc) && !m.name.equals(nameAndDesc)) continue;
            for (AbstractInsnNode insn : m.instructions.toArray()) {
                if (insn.getOpcode() != Opcodes.RETURN) continue;
                InsnList call = new InsnList();
                call.add(new VarInsnNode(Opcodes.ALOAD, 0));
                call.add(new TypeInsnNode(Opcodes.NEW, CALLBACK_INFO));
                call.add(new InsnNode(Opcodes.DUP));
                call.add(new LdcInsnNode(id));
                call.add(new InsnNode(Opcodes.ICONST_0));
                call.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, CALLBACK_INFO, "<init>", "(Ljava/lang/String;Z)V"));
                call.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, target.name, handler.name, handler.desc));
                m.instructions.insertBefore(insn, call);
            }
        }
    }
}
