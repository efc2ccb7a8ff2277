/*
 * Tests the loaders against files dropped into the game's "update" folder on external storage, and
 * the NEON detector against the host CPU. NativeLoader and JarLoader are expected to use the copy
 * under LoaderUtils.getDataFilesDir, as the success log and the class loader's description both
 * name that folder. startGame runs first in each loader test so the application and storage paths
 * exist.
 */
package com.veltevio.jni.loader;

import static com.veltevio.GameTestSupport.logged;
import static com.veltevio.GameTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import dalvik.system.DexClassLoader;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoaderTest {

    /**
     * getAbsolutePathOnExternalStorage ends in "/", so plain concatenation gives ".../update";
     * mkdirs is a no-op when it already exists.
     */
    private static File updateFolder() {
        File update = new File(Cocos2dxHelper.getAbsolutePathOnExternalStorage() + "update");
        update.mkdirs();
        return update;
    }

    @Test
    public void nativeLoaderLoadsTheUpdatedLibrary() throws Exception {
        Application app = startGame().getApplication();
        // Copies the real host library so that System.load of the copied file can actually
        // succeed; REPLACE_EXISTING lets the test rerun.
        Files.copy(Paths.get(System.getProperty("java.library.path"), "libgame.so"),
                new File(updateFolder(), "libgame.so").toPath(), StandardCopyOption.REPLACE_EXISTING);
        NativeLoader.load(app, "game");
        // The logged path is the data files folder, not the update folder, so the library was
        // moved there before loading.
        assertTrue(logged(NativeLoader.TAG, "System.load " + LoaderUtils.getDataFilesDir(app) + "libgame.so success!"));
    }

    @Test
    public void nativeLoadFailsWhenNoRuntimeMethodIsThere() {
        // Neither the folder nor the library exists, and the expected result is false rather than
        // an exception.
        assertFalse(NativeLoader.nativeLoad(startGame(), "/none/", "libnone.so"));
    }

    @Test
    public void jarLoaderSwapsInALoaderOverTheUpdatedJar() throws Exception {
        Application app = startGame().getApplication();
        // A jar with one empty entry is enough; try-with-resources closes it so the file is
        // complete before JarLoader reads it.
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(updateFolder(), "patch.jar")))) {
            jar.putNextEntry(new JarEntry("patch.txt"));
        }
        JarLoader.load(app, "patch.jar");
        // Reads the application's LoadedApk class loader via mBase then mPackageInfo, the field
        // JarLoader is expected to replace.
        Object loadedApk = ReflectionHelpers.getField(ReflectionHelpers.getField(app, "mBase"), "mPackageInfo");
        ClassLoader loader = ReflectionHelpers.getField(loadedApk, "mClassLoader");
        assertTrue(loader instanceof DexClassLoader);
        assertTrue(loader.toString(), loader.toString().contains(LoaderUtils.getDataFilesDir(app) + "patch.jar"));
    }

    @Test
    public void zeDetectorAnswersForThisMachine() {
        String arch = System.getProperty("os.arch");
        // Expected true only on ARM hosts, where os.arch is "aarch64" or starts with "arm".
        assertEquals(arch.equals("aarch64") || arch.startsWith("arm"), new ZeDetector().DeviceSupportsNeon());
    }
}
