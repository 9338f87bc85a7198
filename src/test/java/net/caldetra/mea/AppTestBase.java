package net.caldetra.mea;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.stream.Stream;

import device.Device;

/**
 * Base of the app's tests: the backend stand-in runs on loopback for the whole run, and each test
 * starts the app as the device would (Main from the manifest, then the launcher activity). Robolectric
 * gives each test a new Application and new files, so the app's singletons and database sessions of
 * the previous test are dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        Device.startServer();
    }

    /** The app started from its launcher activity, idle. */
    protected Device launch() throws Exception {
        return new Device(new File("target/shots")).launch();
    }

    /** A collection of the app's own listeners or objects (not of constants such as enums). */
    private static boolean holdsAppObjects(Field field) {
        if (!(field.getGenericType() instanceof ParameterizedType)) {
            return false;
        }
        for (Type element : ((ParameterizedType) field.getGenericType()).getActualTypeArguments()) {
            if (element instanceof Class && ((Class<?>) element).getName().startsWith("net.caldetra.mea.")
                    && !((Class<?>) element).isEnum()) {
                return true;
            }
        }
        return false;
    }

    @After
    public void dropSingletons() throws Exception {
        net.caldetra.mea.util.L.resetLocalization();
        net.caldetra.mea.util.L.resetGlobalLocalization();
        Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
        Path classes = Paths.get(System.getProperty("app.classes", "target/classes"));
        try (Stream<Path> files = Files.walk(classes.resolve("net/caldetra/mea"))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = classes.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                Class<?> type = Class.forName(name, false, getClass().getClassLoader());
                if (unsafe.shouldBeInitialized(type)) {
                    continue;
                }
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers)) {
                        continue;
                    }
                    field.setAccessible(true);
                    if (!Modifier.isFinal(modifiers)
                            && (field.getType() == type || field.getType().getSimpleName().equals("DaoSession"))) {
                        field.set(null, null);
                    } else if (Collection.class.isAssignableFrom(field.getType()) && holdsAppObjects(field) && field.get(null) != null) {
                        // listeners and pending work of the dropped objects: a new process starts without them
                        ((Collection<?>) field.get(null)).clear();
                    }
                }
            }
        }
    }
}
