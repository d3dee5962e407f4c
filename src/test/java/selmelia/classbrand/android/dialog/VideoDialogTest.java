/*
 * Drives VideoDialog through its WebView's WebChromeClient with a fake PermissionRequest and reads
 * the dialog's prompts through ShadowAlertDialog. The single test checks that the dialog loads the
 * given URL and prompts for camera and microphone access. A refusal is asked again next time. A
 * grant is remembered per origin and per set of resources, the page can cancel an open prompt, and
 * the close button dismisses the dialog. Button clicks are followed by idling the main looper, so
 * the answer posted by the click has reached the request before the assertions.
 */
package selmelia.classbrand.android.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import selmelia.classbrand.android.R;

@RunWith(RobolectricTestRunner.class)
public class VideoDialogTest {

    /** What the page asks for, and what the dialog answers. */
    static class Request extends PermissionRequest {
        /**
         * Records the page's request and the answer given to it: granted stays null and denied
         * stays false until the dialog calls grant or deny.
         */
        final Uri origin;
        final String[] resources;
        String[] granted;
        boolean denied;

        Request(String origin, String... resources) {
            this.origin = Uri.parse(origin);
            this.resources = resources;
        }

        @Override public Uri getOrigin() { return origin; }
        @Override public String[] getResources() { return resources; }
        @Override public void grant(String[] resources) { granted = resources; }
        @Override public void deny() { denied = true; }
    }

    @Test
    public void showsThePageAndAsksOncePerOriginForCameraAndMicrophone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoDialog dialog = new VideoDialog(activity, "https://meeting.cloud.example/room/1");
        dialog.show();
        WebView webView = dialog.findViewById(R.id.web_video);
        assertEquals("https://meeting.cloud.example/room/1", shadowOf(webView).getLastLoadedUrl());
        WebChromeClient client = shadowOf(webView).getWebChromeClient();
        String[] both = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};

        // a refusal is not remembered: the origin is asked again
        Request first = new Request("https://meeting.cloud.example/", both);
        // Camera and microphone together produce one prompt, whose message is the origin followed
        // by the text for both devices.
        client.onPermissionRequest(first);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("https://meeting.cloud.example/申请使用你的摄像头和麦克风", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The denial is checked only after idling, because the button click posts its work to the
        // main looper.
        assertTrue(first.denied);

        Request second = new Request("https://meeting.cloud.example/", both);
        client.onPermissionRequest(second);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The grant passes back exactly the resources that were requested, in the same order.
        assertArrayEquals(both, second.granted);

        // the grant is remembered for this origin only
        ShadowAlertDialog.reset();
        Request again = new Request("https://meeting.cloud.example/", both);
        client.onPermissionRequest(again);
        assertArrayEquals(both, again.granted);
        // After reset, no new prompt exists, so the remembered grant answered this origin at once.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Request other = new Request("https://other.example/", PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        client.onPermissionRequest(other);
        AlertDialog otherPrompt = ShadowAlertDialog.getLatestAlertDialog();
        // A different origin asking for the microphone alone gets its own prompt, whose message
        // names only the microphone.
        assertEquals("https://other.example/申请使用你的麦克风", shadowOf(otherPrompt).getMessage().toString());
        // No grant is given until the prompt is answered.
        assertNull(other.granted);
        // the page withdraws its request: the prompt closes
        client.onPermissionRequestCanceled(other);
        assertFalse(otherPrompt.isShowing());

        // the microphone approved, camera and microphone asked: the prompt alone answers
        Request mic = new Request("https://third.example/", PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        client.onPermissionRequest(mic);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Request third = new Request("https://third.example/", both);
        client.onPermissionRequest(third);
        // The stored approval for this origin covered only the microphone, so a request that adds
        // the camera is not granted without the prompt.
        assertNull(third.granted);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(both, third.granted);

        // The close button dismisses the dialog.
        dialog.findViewById(R.id.closeBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
