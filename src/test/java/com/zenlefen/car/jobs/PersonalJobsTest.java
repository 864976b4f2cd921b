package com.zenlefen.car.jobs;

import static com.zenlefen.car.AppTestSupport.server;
import static com.zenlefen.car.AppTestSupport.signIn;
import static com.zenlefen.car.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raltedor.utils.prefs.PrefsUtils;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.personal.PersonalActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import stubserver.StubServer;

/** The personal centre's jobs (issue 12), driven through the app's own screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {

    @BeforeClass
    public static void startServer() {
        server();
    }

    private static StubServer db() {
        return server();
    }

    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Hands a screen the photos as the photo picker returns them (request 233, extra selected_photos). */
    private static void pickPhotos(Activity screen, String... names) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            Files.write(file.toPath(), ("photo " + name).getBytes());
            paths.add(file.getPath());
        }
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selected_photos", paths));
    }

    @Test
    public void g1_profileAndAvatar() throws Exception {
        signIn("13800000003");
        PersonalActivity screen = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        EditText name = screen.findViewById(R.id.nameEt);
        EditText company = screen.findViewById(R.id.companyEt);
        name.setText("");
        screen.findViewById(R.id.toolbar_tv_right).performClick();
        assertEquals("手机号码和真实姓名不能为空", ShadowToast.getTextOfLatestToast());

        name.setText("王五");
        company.setText("五星汽车");
        screen.findViewById(R.id.toolbar_tv_right).performClick();
        confirm();
        waitUntil(screen::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("王五", db().db().userByPhone("13800000003").getString("person"));
        assertEquals("五星汽车", db().db().userByPhone("13800000003").getString("name"));
        assertEquals("王五", PrefsUtils.getString(screen, "client_nick"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        PersonalActivity again = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        again.findViewById(R.id.header_person).performClick();
        pickPhotos(again, "avatar.jpg");
        waitUntil(() -> db().db().userByPhone("13800000003").getString("portrait") != null);
        String url = db().db().userByPhone("13800000003").getString("portrait");
        assertEquals("photo avatar.jpg", new String(db().db().file(url.substring(url.lastIndexOf('/') + 1))));
        waitUntil(() -> url.equals(PrefsUtils.getString(again, "client_header")));
    }
}
