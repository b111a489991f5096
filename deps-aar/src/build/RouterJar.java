/*
 * Build step of deps-aar (run as `java RouterJar.java <jar> [<module>]`, the jar rewritten in place):
 * ARouter's jars made as the Android build makes them. Jetifier maps their support-library names to
 * androidx, so ARouter builds androidx fragments and arouter-compiler knows them. With a module
 * name, LogisticsCenter.loadRouterMap registers the route tables, as ARouter's register plugin
 * writes it: those in the jar and those arouter-compiler generates for the module.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * main rewrites the jar given as args[0] in place; when args[1] names a module, register also
 * patches the route loading.
 */
public class RouterJar {
    /**
     * Slash-separated folder in the jar that holds the route table classes.
     */
    static final String ROUTES = "com/alibaba/android/arouter/routes/";
    static final String CENTER = "com/alibaba/android/arouter/core/LogisticsCenter";

    public static void main(String[] args) throws Exception {
        File jar = new File(args[0]);
        // Jetifier writes its output to a sibling file with the .jetified suffix, and that file is
        // patched before it replaces the input.
        File out = new File(args[0] + ".jetified");
        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null)
                .transform(Set.of(new FileMapping(jar, out)), true);
        if (args.length > 1) {
            register(out.toPath(), args[1]);
        }
        // The transformed file replaces the original jar, so the same path now holds the new jar.
        Files.move(out.toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    static void register(Path jar, String module) throws Exception {
        // The jar is opened as a zip file system; changes written through it are committed when it
        // closes at the end of the try.
        try (FileSystem fs = FileSystems.newFileSystem(URI.create("jar:" + jar.toUri()), Map.of())) {
            List<String> tables = new ArrayList<>();
            // Throws when the jar has no routes folder, so a module name should only be passed for
            // jars that contain ARouter's route tables.
            try (Stream<Path> files = Files.list(fs.getPath(ROUTES))) {
                // Keeps the Root, Providers and Interceptors tables the jar ships and leaves other
                // classes in the folder, such as group tables, out.
                files.map(p -> p.getFileName().toString().replace(".class", ""))
                        .filter(n -> n.matches("ARouter\\$\\$(Root|Providers|Interceptors)\\$\\$.*")).forEach(tables::add);
            }
            // These classes are not in the jar. Their names follow the module argument, so module
            // app gives ARouter$$Root$$app.
            tables.add("ARouter$$Root$$" + module);
            tables.add("ARouter$$Providers$$" + module);
            Path center = fs.getPath(CENTER + ".class");
            // COMPUTE_MAXS works out the larger operand stack the added push-and-call pairs need;
            // no branches are added, so no frames change.
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            new ClassReader(Files.readAllBytes(center)).accept(new ClassVisitor(Opcodes.ASM8, writer) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                    MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
                    if (!name.equals("loadRouterMap")) {
                        return mv;
                    }
                    return new MethodVisitor(Opcodes.ASM8, mv) {
                        @Override
                        public void visitInsn(int opcode) {
                            // Before every return of loadRouterMap, each table name is pushed and
                            // passed to the static LogisticsCenter.register(String).
                            if (opcode == Opcodes.RETURN) {
                                for (String table : tables) {
                                    // Slashes become dots and $ stays, so the string passed is
                                    // com.alibaba.android.arouter.routes.ARouter$$Root$$app.
                                    super.visitLdcInsn((ROUTES + table).replace('/', '.'));
                                    super.visitMethodInsn(Opcodes.INVOKESTATIC, CENTER, "register", "(Ljava/lang/String;)V", false);
                                }
                            }
                            super.visitInsn(opcode);
                        }
                    };
                }
            }, 0);
            // The patched class overwrites the old one inside the jar.
            Files.write(center, writer.toByteArray());
        }
    }
}
