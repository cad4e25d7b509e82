/*
 * Tests FirstTimeActivity's registration: the default birthday and gender, the date picker, the
 * checks on name and photo, and what ends up in the UserArchiveObj before the scan screen opens.
 * pickPhoto answers the two started-for-result requests in turn, first the Crop pick and then the
 * UCrop screen. It is public and static so other tests can reach a registered state with it.
 * assertPng accepts stored base64 whose decoded bytes begin with the PNG signature.
 */
package tw.com.telnorio.gloryknit.plusmd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soundcloud.android.crop.Crop;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** Registering the wearer, with the photo picked and cropped. */
@RunWith(RobolectricTestRunner.class)
public class FirstTimeActivityTest extends AppTest {
    /**
     * These are the first four bytes of the PNG file signature. Comparing only these four lets any
     * PNG encoding of the photo pass.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};

    /** Taps the photo, picks an image and hands back the cropper's output, a real PNG file. */
    public static void pickPhoto(Activity screen) throws Exception {
        click(screen, R.id.user_photo);
        // The pick request has to come first. Its result carries the content Uri, which leads the
        // screen to open the cropper.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_PICK, pick.requestCode);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));

        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop request must cap the output width at 300 and lock the aspect ratio to 1:1.
        assertEquals(300, crop.intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0));
        assertEquals(1f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
        assertEquals(1f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The UCrop screen is not launched here, so the test itself writes the launcher icon into
        // the file behind the output Uri. The screen then decodes that file, so it has to be a
        // real image.
        Files.copy(Paths.get("src/main/res/mipmap-mdpi/ic_launcher.png"), new File(output.getPath()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        settle();
        assertTrue(((ImageView) screen.findViewById(R.id.user_photo)).getDrawable() instanceof BitmapDrawable);
    }

    public static void assertPng(String base64) {
        assertArrayEquals(PNG, Arrays.copyOf(Base64.decode(base64, Base64.DEFAULT), 4));
    }

    @Test
    public void registeringSavesTheWearerAndOpensTheScan() throws Exception {
        FirstTimeActivity screen = start(FirstTimeActivity.class);
        TextView birthday = screen.findViewById(R.id.tv_birthday);
        // The birthday starts as today's date in yyyy/MM/dd.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), birthday.getText().toString());
        RadioButton male = screen.findViewById(R.id.rb_m), female = screen.findViewById(R.id.rb_f);
        assertTrue(male.isChecked());
        female.performClick();
        assertFalse(male.isChecked());
        assertTrue(female.isChecked());

        click(screen, R.id.iv_birthday);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // DatePicker months count from zero, so month 2 is shown as "03" and gives "2024/03/05".
        picker.updateDate(2024, 2, 5);
        // button1 is the dialog's positive button, and pressing it copies the date into the
        // birthday field.
        click(picker, android.R.id.button1);
        assertEquals("2024/03/05", birthday.getText().toString());

        ((EditText) screen.findViewById(R.id.et_name)).setText("  Amy ");
        pickPhoto(screen);
        click(screen, R.id.ok);

        assertEquals("Amy", user.getUserName());
        assertEquals("2024/03/05", user.getBirthday());
        // The user never touches a humidity control here, so 15 is the default that registration
        // saves. Gender 1 follows from picking the female button.
        assertEquals(15, user.getHumidityRemind());
        assertEquals(1, user.getGender());
        assertPng(user.getUserPhoto());
        assertEquals(BleDeviceActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void okWithABlankNameOrNoPhotoSavesNothing() {
        FirstTimeActivity screen = start(FirstTimeActivity.class);
        ((EditText) screen.findViewById(R.id.et_name)).setText("   ");
        click(screen, R.id.ok);
        assertEquals(app.getString(R.string.check_user_name), text(dialog(), android.R.id.message));

        ((EditText) screen.findViewById(R.id.et_name)).setText("Amy");
        click(screen, R.id.ok);
        assertEquals(app.getString(R.string.check_photo), text(dialog(), android.R.id.message));
        // An empty name shows that neither failed tap saved anything.
        assertEquals("", user.getUserName());
        assertEquals(null, nextStarted(screen));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aSavedPhotoIsReloadedAndPassesTheCheck() throws Exception {
        FirstTimeActivity first = start(FirstTimeActivity.class);
        pickPhoto(first);
        ((EditText) first.findViewById(R.id.et_name)).setText("Amy");
        click(first, R.id.ok);
        String photo = user.getUserPhoto();

        // A second start must reload the saved photo, so a new name alone passes the photo check,
        // and the stored base64 stays the same.
        FirstTimeActivity again = start(FirstTimeActivity.class);
        assertNotNull(((ImageView) again.findViewById(R.id.user_photo)).getDrawable());
        ((EditText) again.findViewById(R.id.et_name)).setText("Bo");
        click(again, R.id.ok);
        assertEquals("Bo", user.getUserName());
        assertEquals(photo, user.getUserPhoto());
    }
}
