/*
 * Tests the hot update screen against a local update server whose files live in a temporary
 * folder. A first run copies the bundled assets. A newer game number downloads and unpacks a whole
 * zip, and a newer version number downloads only the listed files that are newer, before the
 * screen opens the game. The download task, the asset copier and the unzipper are also driven on
 * their own, to check that each failure reaches its listener as a failure only. Each test writes
 * the server's files with serve() and then calls update().
 */
package com.game.hy.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.game.hy.GameTestBase;
import com.game.hy.HotUpdateActivity;
import com.game.hy.MainActivity;
import com.game.hy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest extends GameTestBase {
    /**
     * TemporaryFolder creates a fresh root before each test and deletes it afterwards, so served
     * files never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File served;
    private UpdateServer updates;
    private HotUpdateActivity screen;

    @Before
    public void startUpdateServer() throws Exception {
        served = folder.newFolder("served");
        updates = serveUpdates(served);
    }

    @After
    public void stopUpdateServer() {
        updates.stop();
    }

    /**
     * Paths may contain folders, as in game/a.js, so the parent directories are created before the
     * UTF-8 content is written.
     */
    private void serve(String path, String content) throws Exception {
        File file = new File(served, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** Launches the update screen and returns the game dir once MainActivity is started. */
    private File update() throws Exception {
        screen = Robolectric.buildActivity(HotUpdateActivity.class).setup().get();
        // The update screen does its work after setup() returns, so the test waits until it has
        // started the next activity.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent game = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(HotConstants.gameUrl, game.getStringExtra("gameUrl"));
        // The game files sit in http/game under the preload path that the screen hands to the game
        // activity.
        return new File(game.getStringExtra("preloadPath"), "http/game");
    }

    private String progressText() {
        return ((TextView) screen.findViewById(R.id.tv_progress)).getText().toString();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void firstRunCopiesTheAssetsThenOpensTheGame() throws Exception {
        serve("version.json", "{\"version\":1,\"game\":1,\"files\":[]}");
        File gameDir = update();
        assertEquals("復制初始資源 ...", progressText());
        assertTrue(new File(gameDir, "index.html").isFile());
        assertTrue(new File(gameDir, "versionTag").isFile());
        // The copied version.json is compared after trimming surrounding whitespace, so only its
        // JSON text has to match the served answer.
        assertEquals("{\"version\":1,\"game\":1,\"files\":[]}", read(new File(gameDir, "version.json")).trim());
    }

    @Test
    public void newerGameDownloadsAndUnzipsItsZip() throws Exception {
        String version = "{\"version\":1,\"game\":2,\"files\":[]}";
        serve("version.json", version);
        // The archive is served as game_2.zip, named after the served game number 2, with a
        // version.json and a file in a subfolder.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(served, "game_2.zip")))) {
            zip.putNextEntry(new ZipEntry("version.json"));
            zip.write(version.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("js/main.js"));
            zip.write("var game = 2;".getBytes(StandardCharsets.UTF_8));
        }
        File gameDir = update();
        assertEquals("var game = 2;", read(new File(gameDir, "js/main.js")));
        assertEquals(version, read(new File(gameDir, "version.json")));
        // After a successful unpack the downloaded zip is gone from the game directory. In the
        // failed unzip below, by contrast, it stays.
        assertFalse(new File(gameDir, HotConstants.zipFile).exists());
    }

    @Test
    public void newerVersionDownloadsOnlyNewerFilesAndTakesTheRemoteVersion() throws Exception {
        // Worked example: a.js at ver 2 must be fetched from game/a.js, while b.js at ver 1 must
        // not be, even though the server has it.
        String version = "{\"version\":2,\"game\":1,\"files\":[{\"file\":\"a.js\",\"ver\":2},{\"file\":\"b.js\",\"ver\":1}]}";
        serve("version.json", version);
        serve("game/a.js", "a2");
        serve("game/b.js", "b1");
        File gameDir = update();
        assertEquals("a2", read(new File(gameDir, "a.js")));
        assertFalse(new File(gameDir, "b.js").exists());
        assertEquals(version, read(new File(gameDir, "version.json")));
    }

    @Test
    public void emptyVersionAnswerGoesStraightToTheGame() throws Exception {
        serve("version.json", "{\"version\":1,\"game\":1,\"files\":[]}");
        update();
        // The first update leaves a local version.json. Deleting the served one leaves the second
        // check with nothing to read, so the screen opens the game with the progress still at its
        // checking text and the local file kept.
        new File(served, "version.json").delete();
        File gameDir = update();
        assertEquals("檢測更新 ...", progressText());
        assertTrue(new File(gameDir, "version.json").isFile());
    }

    @Test
    public void aSecondFileUpdateDownloadsToo() throws Exception {
        serve("version.json", "{\"version\":2,\"game\":1,\"files\":[{\"file\":\"a.js\",\"ver\":2}]}");
        serve("game/a.js", "a2");
        update();
        // The second update compares against the version 2 stored by the first, so version 3, with
        // c.js at ver 3, must be fetched as well.
        serve("version.json", "{\"version\":3,\"game\":1,\"files\":[{\"file\":\"c.js\",\"ver\":3}]}");
        serve("game/c.js", "c3");
        assertEquals("c3", read(new File(update(), "c.js")));
    }

    @Test
    public void missingFileDownloadFails() {
        List<String> results = new ArrayList<>();
        File target = new File(folder.getRoot(), "none.js");
        new DownloadTask(HotConstants.FileUrl + "none.js", target.getPath()).setListener(new DownloadTask.DownloadTaskListener() {
            @Override
            public void onSuccess(String path) {
                results.add("success");
            }

            @Override
            public void onFailed() {
                results.add("failed");
            }

            @Override
            public void onProgress(int percent) {
            }
        }).run();
        assertEquals(List.of("failed"), results);
        assertFalse(target.exists());
    }

    @Test
    public void assetCopyFailsWhenAFileCannotBeWritten() throws Exception {
        File dest = folder.newFolder("copy");
        // A directory named index.html stands where the copy must write that file, so the write
        // fails.
        new File(dest, "index.html").mkdirs();
        List<String> results = new ArrayList<>();
        AssetsUtils.getInstance(RuntimeEnvironment.getApplication()).setFileCopyCallback(new AssetsUtils.FileCopyCallback() {
            @Override
            public void onSuccess(String filePath) {
                results.add("success");
            }

            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onFailed(String error) {
                results.add("failed");
            }
        }).copyAssetsToSD(HotConstants.gameDir, dest.getPath());
        // The copy reports through its callback after the call returns, so the test waits for the
        // first result.
        waitFor(() -> !results.isEmpty());
        assertEquals(List.of("failed"), results);
    }

    private static List<Boolean> unzip(File zip) {
        List<Boolean> results = new ArrayList<>();
        ZipUtils.unzip(zip.getPath(), new ZipUtils.UnZipListener() {
            @Override
            public void onUnzipProgress(int percentage) {
            }

            @Override
            public void onCompleted(boolean success) {
                results.add(success);
            }
        });
        // The list is read straight after unzip() returns, so the assertions rely on the listener
        // having been called before then.
        return results;
    }

    @Test
    public void unreadableZipOrUnwritableEntryReportsFailureOnly() throws Exception {
        // A directory given as the zip path cannot be read as an archive, and the listener reports
        // false exactly once.
        assertEquals(List.of(false), unzip(folder.newFolder("broken.zip")));

        File gameDir = folder.newFolder("game");
        // A directory named main.js blocks the only entry from being written, so the unzip fails
        // and the zip file is kept.
        new File(gameDir, "main.js").mkdirs();
        File zipFile = new File(gameDir, HotConstants.zipFile);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            zip.putNextEntry(new ZipEntry("main.js"));
            zip.write("var game = 2;".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(List.of(false), unzip(zipFile));
        assertTrue(zipFile.exists());
    }
}
