/*
 * Checks the static file helpers of BunnyHubIMNativeModule on real files, under Robolectric for
 * the Uri and Activity parts. Each test builds its files in the TemporaryFolder rule, which JUnit
 * recreates for every test, so no two tests share files. Listings are turned into sorted
 * name-to-icon maps, so the checks do not depend on the order in which the helpers list files.
 * Opening a file is checked through the shadow of a Robolectric activity, which records the
 * intents it starts instead of launching them.
 */
package com.lorrodex.bunnyub;

import static com.lorrodex.bunnyub.BunnyHubIMNativeModule.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class FileHelpersTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Keys by bare file name, so entries with the same name in different folders would merge into
   * one; the TreeMap keeps the keys in alphabetical order for the keySet comparisons.
   */
  private static Map<String, Object> icons(List<HashMap<String, Object>> list) {
    Map<String, Object> icons = new TreeMap<>();
    for (HashMap<String, Object> node : list) {
      icons.put(((File) node.get("file")).getName(), node.get("iconType"));
    }
    return icons;
  }

  @Test
  public void listsFoldersWithIconTypesAndFilters() throws Exception {
    File dir = tmp.newFolder("music");
    for (String name : new String[] {"a.mp3", "b.MP4", "c.png", "d.txt", "sub/e.wav"}) {
      // Writing to sub/e.wav succeeds although sub did not exist, so writeFile creates missing
      // parent folders.
      assertTrue(bunnyHubhwhw_writeFile(new File(dir, name).getPath(), "x"));
    }
    List<HashMap<String, Object>> flat = bunnyHubhwhw_unrecursionFolder(dir, null);
    // The flat listing starts with the folder's parent as a root entry and then has one entry per
    // direct child; sub is listed as a folder, not opened.
    assertEquals(dir.getParentFile(), flat.get(0).get("file"));
    assertEquals(bunnyHubhwhw_ICON_TYPE_ROOT, flat.get(0).get("iconType"));
    Map<String, Object> expected = new TreeMap<>();
    expected.put(dir.getParentFile().getName(), bunnyHubhwhw_ICON_TYPE_ROOT);
    expected.put("a.mp3", bunnyHubhwhw_ICON_TYPE_MP3);
    // The upper-case MP4 still maps to the video icon, so extension matching ignores case.
    expected.put("b.MP4", bunnyHubhwhw_ICON_TYPE_MTV);
    expected.put("c.png", bunnyHubhwhw_ICON_TYPE_JPG);
    expected.put("d.txt", bunnyHubhwhw_ICON_TYPE_FILE);
    expected.put("sub", bunnyHubhwhw_ICON_TYPE_FOLDER);
    assertEquals(expected, icons(flat));

    Map<String, Object> deep = icons(bunnyHubhwhw_recursionFolder(dir, null));
    // The recursive listing holds only the five files, with no root or folder entries, and e.wav
    // from sub gets the MP3 icon like a.mp3.
    assertEquals(Arrays.asList("a.mp3", "b.MP4", "c.png", "d.txt", "e.wav"), Arrays.asList(deep.keySet().toArray()));
    assertEquals(bunnyHubhwhw_ICON_TYPE_MP3, deep.get("e.wav"));

    // With the MP3 pattern and true, e.wav inside sub is kept; with false only a.mp3 remains, so
    // the flag decides whether the file in sub is reached.
    assertEquals(Arrays.asList("a.mp3", "e.wav"), Arrays.asList(icons(bunnyHubhwhw_recursionFolder(dir,
        bunnyHubhwhw_getFileFilter(bunnyHubhwhw_MP3_REG, true))).keySet().toArray()));
    assertEquals(Arrays.asList("a.mp3"), Arrays.asList(icons(bunnyHubhwhw_recursionFolder(dir,
        bunnyHubhwhw_getFileFilter(bunnyHubhwhw_MP3_REG, false))).keySet().toArray()));
  }

  @Test
  public void sizeIsGivenInKilobytes() throws Exception {
    File file = tmp.newFile("size.bin");
    bunnyHubhwhw_writeFile(file, new ByteArrayInputStream(new byte[2048]));
    // 2048 bytes give 2048 / 1024 = 2.0, shown with two decimals; String.format uses the default
    // locale, as the helper's output must.
    assertEquals(String.format("%.2f KB", 2.0), bunnyHubhwhw_getFileSize(file));
  }

  @Test
  public void deletesAFolderTree() throws Exception {
    File dir = tmp.newFolder("tree");
    bunnyHubhwhw_writeFile(new File(dir, "a/b/c.txt").getPath(), "x");
    bunnyHubhwhw_writeFile(new File(dir, "d.txt").getPath(), "y");
    // A folder that still holds files and subfolders is removed; a second call on the folder that
    // is now gone answers false.
    assertTrue(bunnyHubhwhw_DeleteFile(dir));
    assertFalse(dir.exists());
    assertFalse(bunnyHubhwhw_DeleteFile(dir));
  }

  @Test
  public void renameKeepsTheExtensionAndRefusesBadNames() throws Exception {
    File file = tmp.newFile("old.txt");
    // The old extension is appended to the new name, so old.txt renamed to new becomes new.txt in
    // the same folder.
    assertTrue(bunnyHubhwhw_renameFile(file, "new"));
    assertTrue(new File(tmp.getRoot(), "new.txt").exists());
    assertFalse(file.exists());
    File kept = new File(tmp.getRoot(), "new.txt");
    // Names containing a slash or a colon are refused and leave the file in place.
    assertFalse(bunnyHubhwhw_renameFile(kept, "a/b"));
    assertFalse(bunnyHubhwhw_renameFile(kept, "a:b"));
    assertTrue(kept.exists());
  }

  @Test
  public void opensAFileWithTheMimeTypeFromTheStrings() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    File song = tmp.newFile("song.mp3");
    // The .mp3 file is opened with an ACTION_VIEW intent that carries the file Uri and the
    // audio/mpeg type.
    bunnyHubhwhw_openFile(activity, song);
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals("audio/mpeg", started.getType());
    assertEquals(Uri.fromFile(song), started.getData());

    assertEquals("video/3gpp", bunnyHubhwhw_getMimeType(new File("clip.3gp"), activity));
    try {
      // An extension with no known type throws, and no intent is started before the throw.
      bunnyHubhwhw_openFile(activity, tmp.newFile("data.xyz"));
      fail("an extension with no type must throw");
    } catch (Exception expected) {
      assertNull(shadowOf(activity).getNextStartedActivity());
    }
  }

  @Test
  public void writesCopiesAndReads() throws Exception {
    String path = new File(tmp.getRoot(), "deep/dir/notes.txt").getPath();
    assertTrue(bunnyHubhwhw_writeFile(path, "one"));
    // With true the text is appended; without it the file is replaced, as the list write replacing
    // onetwo shows.
    assertTrue(bunnyHubhwhw_writeFile(path, "two", true));
    assertEquals("onetwo", bunnyHubhwhw_readFile(path, "UTF-8").toString());
    assertTrue(bunnyHubhwhw_writeFile(path, Arrays.asList("a", "b")));
    // List items are joined with CRLF and get no trailing separator.
    assertEquals("a\r\nb", bunnyHubhwhw_readFile(path, "UTF-8").toString());
    // Empty text is refused and answers false.
    assertFalse(bunnyHubhwhw_writeFile(path, ""));

    String copy = new File(tmp.getRoot(), "copies/notes.txt").getPath();
    // The copy's missing folder is created, and the copy matches the source.
    assertTrue(bunnyHubhwhw_copyFile(path, copy));
    assertEquals("a\r\nb", bunnyHubhwhw_readFile(copy, "UTF-8").toString());
    assertTrue(bunnyHubhwhw_writeFile(copy, new ByteArrayInputStream("c".getBytes(StandardCharsets.UTF_8))));
    assertEquals("c", bunnyHubhwhw_readFile(copy, "UTF-8").toString());
    // Reading a directory answers null instead of throwing.
    assertNull(bunnyHubhwhw_readFile(tmp.getRoot().getPath(), "UTF-8"));

    // The argument is a file path; its parent folders x/y are what must exist afterward.
    assertTrue(bunnyHubhwhw_makeDirs(new File(tmp.getRoot(), "x/y/z.txt").getPath()));
    assertTrue(new File(tmp.getRoot(), "x/y").isDirectory());
  }

  @Test
  public void namesAFileAndItsFolder() {
    assertEquals("/sdcard/Music", bunnyHubhwhw_getFolderName("/sdcard/Music/song.mp3"));
    // A bare name with no folder gives empty text, not null.
    assertEquals("", bunnyHubhwhw_getFolderName("song.mp3"));
    assertEquals("photo.png", bunnyHub_getFileName(Uri.parse("file:///storage/emulated/0/DCIM/photo.png")));
  }
}
