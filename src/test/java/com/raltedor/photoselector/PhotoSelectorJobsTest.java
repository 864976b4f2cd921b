/*
 * Robolectric tests of the photo picker and preview. Each is launched through PhotoPickerConfig or
 * PhotoPreviewConfig from a caller screen and then followed into the started activity. Before each
 * test, three JPEGs are written under external storage's DCIM folder and listed by a provider
 * registered as MediaStore's authority. The picker therefore finds two folders: Alpha with one
 * large and one small image, and Beta with one small image. Tests drive the screens by clicking
 * cells and buttons, answer the camera and crop intents themselves, and check labels, toasts and
 * the result intent's selected_photos list.
 */
package com.raltedor.photoselector;

import static com.zenlefen.car.AppTestSupport.follow;
import static com.zenlefen.car.AppTestSupport.signIn;
import static com.zenlefen.car.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltedor.photoselector.config.PhotoPickerConfig;
import com.raltedor.photoselector.config.PhotoPreviewConfig;
import com.zenlefen.car.AppTestSupport;
import com.zenlefen.car.acts.personal.PersonalActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The photo selector's jobs (J1–J3), opened as the app's screens open it, on images a test puts in MediaStore. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectorJobsTest {

    /** MediaStore's images (Robolectric serves none): rows of id, path, folder id, folder name; inserts are kept. */
    public static class MediaStoreImages extends ContentProvider {
        /**
         * Static, so the rows reach whichever provider instance the resolver calls. rows is
         * cleared before each test but inserted is not, so tests read only its last entry.
         */
        static final List<String[]> rows = new ArrayList<>();
        static final List<ContentValues> inserted = new ArrayList<>();

        @Override public boolean onCreate() {
            return true;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor has exactly the caller's columns. Selection, arguments and sort order are
            // ignored, so every query returns all rows in list order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] r : rows) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    List<String> columns = Arrays.asList("_id", "_data", "bucket_id", "bucket_display_name");
                    // A known column takes the row's value at that column's index, so
                    // bucket_display_name is r[3]. Any other column gets the length in bytes of
                    // the file at the path in r[1].
                    row[i] = columns.contains(projection[i]) ? r[columns.indexOf(projection[i])] : new File(r[1]).length();
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // Each insert is recorded for j3 to check; returning null gives back no row address.
            inserted.add(values);
            return null;
        }

        @Override public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Absolute paths of the three images, set again before each test.
     */
    private String alpha1, alpha2, beta1;

    @Before
    public void putImagesInMediaStore() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear(); // FileProvider keeps the storage roots of an earlier test's folders
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath()); // Pictures/ as on a phone
        // alpha1 is 3000×2000, large enough for compression to shrink; the other two are 40×40.
        alpha1 = image("Alpha/a1.jpg", 3000, 2000);
        alpha2 = image("Alpha/a2.jpg", 40, 40);
        beta1 = image("Beta/b1.jpg", 40, 40);
        // The static list outlives each test, so it is emptied first. Two rows then go in folder
        // 10 (Alpha) and one in folder 20 (Beta).
        MediaStoreImages.rows.clear();
        MediaStoreImages.rows.add(new String[]{"1", alpha1, "10", "Alpha"});
        MediaStoreImages.rows.add(new String[]{"2", alpha2, "10", "Alpha"});
        MediaStoreImages.rows.add(new String[]{"3", beta1, "20", "Beta"});
        // Registered under the authority media, which MediaStore's content addresses use, so the
        // picker's image query reaches this provider.
        Robolectric.buildContentProvider(MediaStoreImages.class).create("media");
        // The device reports a camera, for the tests that use the camera cell.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    private static String image(String name, int width, int height) throws Exception {
        // Each file goes under DCIM on external storage, so Alpha/a1.jpg becomes
        // DCIM/Alpha/a1.jpg; parent folders are made first.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid fill saved at quality 90 gives a real, decodable JPEG of the requested size.
        bitmap.eraseColor(0xFF336699);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /** The picker's grid once the images are loaded. */
    private static RecyclerView grid(Activity picker) {
        // Loading is asynchronous. The four cells are the camera cell at position 0 followed by
        // the three images, so reaching four means every image is in.
        waitUntil(() -> ((RecyclerView) picker.findViewById(R.id.rv_photos)).getAdapter().getItemCount() == 4);
        return picker.findViewById(R.id.rv_photos);
    }

    /** A view of a grid cell, the grid laid out as on a phone screen. */
    private static View cell(RecyclerView grid, int position, int view) {
        // The grid is measured and laid out at 1080×1920 before each lookup, so a view holder
        // exists for the position; a view of 0 returns the whole cell.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        View cell = grid.findViewHolderForAdapterPosition(position).itemView;
        return view == 0 ? cell : cell.findViewById(view);
    }

    private static String doneText(Activity picker) {
        return ((TextView) picker.findViewById(R.id.rightTv)).getText().toString();
    }

    /** As the certification screens call it: camera tile, compress, at most 2, one photo picked before. */
    @Test
    public void j1_pickPhotos() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(alpha2));
        PhotoPickerConfig.builder().showCamera(true).openCompress(true).photoSelectMaxCount(2).selectedImages(picked).launch(caller);
        // 233 is the request code the picker is started with.
        assertEquals(233, shadowOf(caller).peekNextStartedActivityForResult().requestCode);
        PhotoPickerActivity picker = follow(caller);
        RecyclerView grid = grid(picker);
        assertEquals(4, grid.getAdapter().getItemCount());
        // The preselected alpha2 already counts, so the label shows 1 picked of a maximum of 2.
        assertEquals("完成(1/2)", doneText(picker));

        // Cell 1 is alpha1, the first image after the camera cell; checking it reaches the
        // maximum.
        cell(grid, 1, R.id.selector_v_check).performClick();
        assertEquals("完成(2/2)", doneText(picker));
        cell(grid, 3, R.id.selector_v_check).performClick();
        // Cell 3 is beta1, which would be a third pick. The picker refuses it with a toast and the
        // count stays at 2/2.
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(2/2)", doneText(picker));

        cell(grid, 2, R.id.selector_iv_photo).performClick();
        waitUntil(() -> picker.findViewById(R.id.vp_photos) != null);
        // Tapping the photo in cell 2 (alpha2) opens the pager at index 1, because the index
        // counts images only and leaves out the camera cell.
        assertEquals(1, ((ViewPager) picker.findViewById(R.id.vp_photos)).getCurrentItem());
        // Back closes the preview pager inside the picker, not the picker itself.
        picker.onBackPressed();
        waitUntil(() -> picker.findViewById(R.id.vp_photos) == null);

        picker.findViewById(R.id.button).performClick();
        ListView folders = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Item 1 of the folder popup is Alpha. The button takes the folder's name, and the grid
        // shows its two images with no camera cell.
        folders.performItemClick(folders.getAdapter().getView(1, null, folders), 1, 1);
        assertEquals("Alpha", ((TextView) picker.findViewById(R.id.button)).getText().toString());
        assertEquals(2, grid.getAdapter().getItemCount());

        picker.findViewById(R.id.rightTv).performClick();
        waitUntil(picker::isFinishing);
        ArrayList<String> result = shadowOf(picker).getResultIntent().getStringArrayListExtra("selected_photos");
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(2, result.size());
        // The preselected alpha2 comes first, unchanged. alpha1, picked second, comes back as a
        // compress_ file narrower than 3000.
        assertEquals(alpha2, result.get(0));
        Bitmap compressed = BitmapFactory.decodeFile(result.get(1));
        assertTrue(result.get(1).contains("compress_") && compressed.getWidth() < 3000);
    }

    /** Leaving the picker while its photos are still being compressed: the late result finds no screen, and is dropped. */
    @Test
    public void j1_leaveWhileCompressing() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoPickerConfig.builder().openCompress(true).selectedImages(new ArrayList<>(Arrays.asList(alpha1))).launch(caller);
        // The ActivityController is kept so the picker can be taken through pause, stop and
        // destroy while compression runs.
        ActivityController<PhotoPickerActivity> picker = Robolectric.buildActivity(PhotoPickerActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        grid(picker.get());
        picker.get().findViewById(R.id.rightTv).performClick();
        picker.pause().stop().destroy();
        File compressed = new File(caller.getCacheDir(), com.raltedor.photoselector.util.Constants.COMPRESS_CACHE_DIR);
        // A file in the compress cache shows that the background compression has finished. The
        // sleep and idle then run whatever it posted to the main thread, which must meet the
        // destroyed screen without failing.
        waitUntil(() -> compressed.list() != null && compressed.list().length > 0);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.get().isDestroyed());
    }

    /** As the profile screen calls it for the avatar: one photo (a new pick replaces it), cropped; or a new one from the camera, cropped. */
    @Test
    public void j1_pickOneAndCrop() throws Exception {
        signIn("13800000003");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        PersonalActivity profile = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        profile.findViewById(com.zenlefen.car.R.id.header_person).performClick();
        PhotoPickerActivity picker = follow(profile);
        RecyclerView grid = grid(picker);
        // In one-photo mode, checking cell 2 after cell 1 replaces the first pick, so the label
        // stays at 1/1.
        cell(grid, 1, R.id.selector_v_check).performClick();
        cell(grid, 2, R.id.selector_v_check).performClick();
        assertEquals("完成(1/1)", doneText(picker));
        picker.findViewById(R.id.rightTv).performClick();
        // Done starts a crop of alpha2, the remaining pick; the result holds the crop's output
        // path, not the picked file.
        assertEquals(Arrays.asList(cropped(picker, Files.readAllBytes(new File(alpha2).toPath()))), shadowOf(picker).getResultIntent().getStringArrayListExtra("selected_photos"));

        profile.findViewById(com.zenlefen.car.R.id.header_person).performClick();
        picker = follow(profile);
        // Cell 0 is the camera cell, which starts the capture intent for a result.
        cell(grid(picker), 0, 0).performClick();
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the photo's bytes where the capture intent asked, then answers OK with
        // no data, because the picture is the file at EXTRA_OUTPUT.
        Files.write(file(photo).toPath(), "camera photo".getBytes());
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(cropped(picker, "camera photo".getBytes())), shadowOf(picker).getResultIntent().getStringArrayListExtra("selected_photos"));
        // After the crop, the picker closes itself with the result.
        assertTrue(picker.isFinishing());
    }

    /** The system's crop screen: reads the photo the picker hands it, writes the crop where asked, answers OK. */
    private static String cropped(Activity picker, byte[] photo) throws Exception {
        Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request carries the photo's own file as its data, checked byte for byte.
        assertArrayEquals(photo, Files.readAllBytes(file(crop.getData()).toPath()));
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output address is used as a plain path, so the crop bytes are written straight to
        // that file.
        try (OutputStream file = new FileOutputStream(out.getPath())) {
            file.write("cropped".getBytes());
        }
        shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, new Intent());
        return out.getPath();
    }

    /** The file behind an address of the app's FileProvider (root "external"). */
    private static File file(Uri uri) {
        assertEquals("com.zenlefen.car.fileprovider", uri.getAuthority());
        // The first path segment names the root, so /external/DCIM/x.jpg maps to DCIM/x.jpg under
        // external storage.
        return new File(Environment.getExternalStorageDirectory(), uri.getPath().substring("/external/".length()));
    }

    /** As the detail screens call it: the photos from the second one, with delete (and undo); back returns what is left. */
    @Test
    public void j2_previewAndDelete() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> photos = new ArrayList<>(Arrays.asList(alpha1, alpha2, beta1));
        // showPositionPhoto(1) opens the preview at the second photo.
        PhotoPreviewConfig.builder().selectedImages(photos).showPositionPhoto(1).launch(caller);
        // 666 is the request code the preview is started with.
        assertEquals(666, shadowOf(caller).peekNextStartedActivityForResult().requestCode);
        PhotoPreviewActivity preview = follow(caller);
        ViewPager pager = preview.findViewById(R.id.photoPagerFragment);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // rightImg deletes the shown photo. The main looper must be idled before the undo
        // snackbar's action view exists.
        preview.findViewById(R.id.rightImg).performClick();
        assertEquals(2, pager.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        // Undo puts the deleted photo back, giving three again.
        preview.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(3, pager.getAdapter().getCount());
        preview.findViewById(R.id.rightImg).performClick();
        preview.findViewById(R.id.rightImg).performClick();
        assertEquals(1, pager.getAdapter().getCount());
        // Deleting the last photo asks for confirmation first; the negative button keeps the
        // photo.
        preview.findViewById(R.id.rightImg).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, pager.getAdapter().getCount());

        preview.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // Back returns OK with the photos still left, which here is only alpha1.
        assertEquals(Arrays.asList(alpha1), shadowOf(preview).getResultIntent().getStringArrayListExtra("selected_photos"));
    }

    /** Long-press on a photo from the server offers to save it; yes saves it and hands it to the gallery. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore decodes the saved file with ImageDecoder
    public void j3_saveServerPhotoToGallery() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // A photo served by the test server, so the preview loads it over the network.
        String url = AppTestSupport.server().baseUrl() + "files/seed/home1.png";
        PhotoPreviewConfig.builder().selectedImages(new ArrayList<>(Arrays.asList(url))).launch(caller);
        PhotoPreviewActivity preview = follow(caller);
        View root = preview.getWindow().getDecorView();
        // An explicit layout gives the pager's first child, the shown photo, a size so it can take
        // a long click.
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 470);
        ViewPager pager = preview.findViewById(R.id.photoPagerFragment);
        pager.getChildAt(0).performLongClick();
        AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("保存图片到相册？", ((TextView) save.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The save finishes on the main looper, so idling it lets the toast appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("图片已保存至相册", ShadowToast.getTextOfLatestToast());
        // The downloaded copy is kept in the down_cache folder under the app's data root, with a
        // name starting with down_ and non-empty content.
        File[] saved = new File(com.raltedor.photoselector.util.Constants.APP_DATA_ROOT + preview.getPackageName() + "/crash/down_cache").listFiles();
        assertTrue(saved[0].getName().startsWith("down_") && saved[0].length() > 0);
        // The last gallery entry inserted has the same display name, which shows the saved file
        // was handed to MediaStore.
        assertEquals(saved[0].getName(), MediaStoreImages.inserted.get(MediaStoreImages.inserted.size() - 1).getAsString("_display_name"));

        // No folder can be made for the copy: the save fails with a word, not a crash.
        File folder = saved[0].getParentFile();
        for (File f : folder.listFiles()) {
            f.delete();
        }
        folder.delete();
        // The folder and its files are removed and an empty file of the same name is put in its
        // place.
        new FileOutputStream(folder).close();
        pager.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second save reports failure through a toast instead of throwing.
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
    }
}
