/*
 * Drives the chat screen, and the screens it opens, under Robolectric. A is signed into the app
 * through AppTestRule, while B, and in some tests C, are Peer sockets on the rule's server. What A
 * sends is checked by parsing a peer's event 33281 as a MessageToEvent, and what reaches A is made
 * by a peer call 513 with a MessageTo. setUp signs A in and clears the stored history, which lives
 * on across tests in the same JVM. tearDown destroys the activities left in controller or mapping,
 * resets the static location values and closes B's peer.
 */
package com.selreno.hyt.wedate.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import cn.jzvd.JzvdStd;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.widget.SwipeRefreshLayout;
import org.robolectric.util.ReflectionHelpers;
import com.google.protobuf.ByteString;
import com.json.parser.JsonUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.bean.chatitem.ChatPicBean;
import com.selreno.hyt.wedate.bean.chatitem.ShareCardBean;
import com.selreno.hyt.wedate.bean.chatitem.ShareLocationBean;
import com.selreno.hyt.wedate.view.fragment.location.LocationFragment;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;
import com.selreno.hyt.wedate.bean.chatitem.SingleText;
import com.selreno.hyt.wedate.bean.chatitem.VideoItemData;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.dao.GroupInfo;
import org.robolectric.shadows.ShadowActivity;
import com.selreno.hyt.wedate.bean.chatitem.WYShareBean;
import com.selreno.hyt.wedate.bean.ShareMessageBean;
import com.selreno.hyt.wedate.AppTestRule;
import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.dao.Contact;
import com.selreno.hyt.wedate.dao.DBChatHistory;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.view.custom.chat.item.SystemItem;
import com.selreno.hyt.wedate.view.custom.chat.item.receive.ItemReceiveImage;
import com.selreno.hyt.wedate.view.custom.chat.item.receive.ItemReceiveText;
import com.selreno.hyt.wedate.view.custom.chat.item.receive.ItemReceiveVoice;
import com.selreno.hyt.wedate.view.custom.chat.item.send.ItemSendText;
import com.selreno.hyt.wedate.view.custom.recorder.AudioPlayer;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import android.widget.Toast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import uk.co.senab.photoview.PhotoView;

import stubs.server.Peer;
import stubs.server.Store;
import www.dittor.chat.Pbct;
import www.dittor.chat.Pbem;
import www.dittor.chat.Pbgroup;
import www.dittor.chat.Pbmsg;

/** The chat screen against the stand-in server: A in the app, B (and C) as raw-socket peers. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    @Rule
    public AppTestRule rule = new AppTestRule();

    /**
     * Uids of Anna, who is signed into the app, and Bob, created afresh for each test by
     * rule.addUser.
     */
    private long a;
    private long b;
    private Peer peerB;
    /**
     * Every open() replaces this, and tearDown destroys only the last one, so a test that opens a
     * second chat destroys the first itself.
     */
    private ActivityController<ChatActivity> controller;
    /**
     * Only the location test sets this; tearDown destroys it before the chat underneath.
     */
    private ActivityController<LocationActivity> mapping;

    @Before
    public void setUp() throws Exception {
        a = rule.addUser("13800000001", "Anna");
        b = rule.addUser("13800000002", "Bob");
        // The server holds A and B as friends before A signs in.
        rule.server.store().befriend(a, b);
        rule.signIn("13800000001");
        // the app's database outlives a test in this JVM: start from an empty history
        APP.Companion.getInstance().getChatDao().deleteAll(DBChatHistory.class);
        // Group history rows (Contact) are cleared as well, from the store that getMomentDao
        // returns.
        APP.Companion.getInstance().getMomentDao().deleteAll(Contact.class);
        // B's socket is opened after A signs in and closed in tearDown; tests read from it what
        // reached B.
        peerB = rule.peer(b);
    }

    @After
    public void tearDown() throws Exception {
        if (mapping != null) {
            // Destroyed first, because the map screen was started from the chat and sits above it.
            mapping.pause().stop().destroy();
        }
        // Both values are static, so the location test's place list and device fix would otherwise
        // carry over into later tests in this JVM.
        Places.set(new ArrayList<>());
        AMapLocationClient.setDeviceFix(null);
        // Null when a test never opened a chat, as in the meetup-sharing and picture-saving tests.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        peerB.close();
    }

    /**
     * A group chat gets the gid as a long under the same extra key that a single chat fills with a
     * DBUser named Bob. setup() takes the activity through create, start and resume before it is
     * returned.
     */
    private ChatActivity open(boolean group, long id) {
        Intent intent = new Intent(APP.Companion.getContext(), ChatActivity.class).putExtra("intent_to_chat_group", group);
        if (group) {
            intent.putExtra("intent_to_chat_user_info", id);
        } else {
            intent.putExtra("intent_to_chat_user_info", new DBUser().setUid(id).setName("Bob"));
        }
        controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        return controller.get();
    }

    /** The rows on screen, after a layout pass as a frame would do it. */
    private static List<View> rows(ChatActivity activity) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Without a layout pass the RecyclerView has no children; the list holds the attached
        // children after laying out 1920 pixels high, not every adapter item.
        AppTestRule.layOut(recycler, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            rows.add(recycler.getChildAt(i));
        }
        return rows;
    }

    private static void type(ChatActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_sendmessage)).setText(text);
        // After the click, idling the main looper runs the work the send posted, and the layout
        // pass in rows() puts the new row on screen.
        activity.findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rows(activity);
    }

    private static Pbmsg.MessageContent received(Peer peer) throws Exception {
        // Parses the body of the event with command 33281 that B's peer holds as a MessageToEvent,
        // and returns the message inside it.
        return Pbmsg.MessageToEvent.parseFrom(peer.event(33281).body).getMsg();
    }

    private long sendFromB(int mt, String md, String data) throws Exception {
        // Addressed to A by uid; mt picks the kind of message, and md and data carry the payload
        // as UTF-8.
        Pbmsg.MessageTo to = Pbmsg.MessageTo.newBuilder().setIt(Pbct.IdTypes.IT_Uid).setTid(a).setMt(mt)
                .setMd(ByteString.copyFromUtf8(md)).setData(ByteString.copyFromUtf8(data)).build();
        // Call 513 answers with a MessageToResponse, whose mid tests use to find the message later
        // in A's store or to recall it.
        return Pbmsg.MessageToResponse.parseFrom(peerB.call(513, to)).getMid();
    }

    /** Taps the entry of the long-press menu that is showing. */
    private static void pick(ChatActivity activity, int entry) {
        View content = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the ListView itself or a group whose first child is the
        // ListView.
        ListView menu = content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Entries are matched by their label, so a resource that is not shown in the menu
            // clicks nothing.
            if (menu.getAdapter().getItem(i).equals(activity.getString(entry))) {
                menu.performItemClick(null, i, i);
            }
        }
    }

    /** Taps the entry at that place of the chat's extend panel (picture, camera, video, location, card). */
    private static void extend(ChatActivity activity, int index) {
        RecyclerView extend = activity.findViewById(R.id.extend_menu);
        // Laid out 1000 pixels high so the panel's entries exist as children; the tests use index
        // 0 for picture, 1 camera, 2 video, 3 location and 4 card.
        AppTestRule.layOut(extend, 1000);
        extend.getChildAt(index).findViewById(R.id.item_root).performClick();
    }

    /** Picks the file with the panel's picture (0) or video (2) entry. */
    private static void pickFile(ChatActivity activity, int index, File file, String type) {
        extend(activity, index);
        // Answers the picker, which the panel started for a result, with RESULT_OK and a
        // PictureSelector result holding just this file and MIME type.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                PictureSelector.putIntentResult(Collections.singletonList(new LocalMedia(file.getPath(), type))));
    }

    /** A sends a picture from the panel: it goes up over HTTP and reaches B as an image; its fid. */
    private String sendPicture(ChatActivity activity) throws Exception {
        File picture = new File(activity.getCacheDir(), "cat.jpg");
        // Three bytes are enough, because the server's copy is compared by length.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        pickFile(activity, 0, picture, "image/jpeg");
        // The hidden progress bar on the first row marks the upload and the send as finished.
        AppTestRule.waitFor(() -> rows(activity).get(0).findViewById(R.id.progress).getVisibility() == View.GONE);
        Pbmsg.MessageContent msg = received(peerB);
        assertEquals(2, msg.getMt());
        // The fid is read from the file field of the md JSON.
        return JsonUtils.fromJson(msg.getMd().toStringUtf8(), ChatPicBean.class).getFile();
    }

    private static List<String> texts(ChatActivity activity) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(activity)) {
            // Every row must hold a tv_text, so this is used only on chats of plain texts.
            texts.add(((TextView) row.findViewById(R.id.tv_text)).getText().toString());
        }
        return texts;
    }

    private static int readIconRes(View row) {
        Drawable icon = row.findViewById(R.id.icon_read).getBackground();
        // The resource id the icon's drawable was created from, which tells the two read icons
        // apart.
        return shadowOf(icon).getCreatedFromResId();
    }

    /**
     * The sent row starts with icon_char_read. After B reports it read through call 516
     * (MessageRead with MS_Read and the mid), the icon turns to icon_char_readed.
     */
    @Test
    public void aTextReachesBAndTurnsReadOnItsReceipt() throws Exception {
        ChatActivity activity = open(false, b);
        type(activity, "hello Bob");

        Pbmsg.MessageContent msg = received(peerB);
        assertEquals(1, msg.getMt());
        assertEquals(a, msg.getFid());
        assertEquals("hello Bob", msg.getData().toStringUtf8());
        View row = rows(activity).get(0);
        assertTrue(row instanceof ItemSendText);
        assertEquals(R.mipmap.icon_char_read, readIconRes(row));

        peerB.call(516, Pbmsg.MessageRead.newBuilder().setUid(a).setMs(Pbmsg.MessageStatus.MS_Read).addMids(msg.getMid()).build());
        AppTestRule.waitFor(() -> readIconRes(rows(activity).get(0)) == R.mipmap.icon_char_readed);
    }

    @Test
    public void aPictureIsUploadedAndReachesBAsAnImageByFid() throws Exception {
        // The fid the picture reached B with names a three-byte file on the server.
        assertEquals(3, rule.server.store().file(sendPicture(open(false, b))).data.length);
    }

    @Test
    public void aPhotoTakenWithTheCameraEntryIsSentAsAPicture() throws Exception {
        ChatActivity activity = open(false, b);
        extend(activity, 1);
        // Entry 1 is the camera; its intent carries the output Uri the photo must be written to.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // the camera app writes the photo to the file that the app's FileProvider Uri names, and returns no data
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The content Uri's path is taken as "/root" followed by the file's absolute path, so
        // cutting that prefix gives the file to write.
        Files.write(new File(output.getPath().substring("/root".length())).toPath(), new byte[]{4, 5, 6, 7});
        // The result comes back with no data intent, as the comment above describes.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        AppTestRule.waitFor(() -> rows(activity).size() == 1 && rows(activity).get(0).findViewById(R.id.progress).getVisibility() == View.GONE);

        Pbmsg.MessageContent msg = received(peerB);
        assertEquals(2, msg.getMt());
        // Four bytes were written, and four bytes are stored on the server.
        assertEquals(4, rule.server.store().file(JsonUtils.fromJson(msg.getMd().toStringUtf8(), ChatPicBean.class).getFile()).data.length);
    }

    @Test
    public void aVideoGoesUpWithItsCoverAndReachesBByTheirFids() throws Exception {
        ChatActivity activity = open(false, b);
        File video = new File(activity.getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{4, 5, 6, 7, 8});
        // what the device's decoder reads from the clip: its first frame and its length
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // A length of 5000 ms; the tid asserted below is 5, the same length in seconds.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        pickFile(activity, 2, video, "video/mp4");
        AppTestRule.waitFor(() -> rows(activity).get(0).findViewById(R.id.progress).getVisibility() == View.GONE);

        Pbmsg.MessageContent msg = received(peerB);
        assertEquals(3, msg.getMt());
        VideoItemData sent = JsonUtils.fromJson(msg.getMd().toStringUtf8(), VideoItemData.class);
        assertEquals(5, rule.server.store().file(sent.getFile()).data.length);
        // The cover made from the 40 by 30 frame is uploaded as its own file, named by pic.
        assertTrue(rule.server.store().file(sent.getPic()).data.length > 0);
        assertEquals(5, sent.getTid());
    }

    /**
     * A group message and four single-chat texts, two in each direction, must come back in order
     * after the presenter is reset, A logs out and A signs in again.
     */
    @Test
    public void ownMessagesStayWhenTheChatIsOpenedAgainAfterSigningInAgain() throws Exception {
        Store.Group group = rule.server.store().addGroup("trip", a, Pbgroup.GroupTypes.GT_Normal, Pbct.GroupJoinTypes.GJT_None);
        group.members.add(b);
        // the chat list of the main screen below stores what comes in
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The group chat is opened while MainActivity is alive.
        ChatActivity trip = open(true, group.gid);
        type(trip, "hi all");
        AppTestRule.waitFor(() -> rows(trip).get(0).findViewById(R.id.progress).getVisibility() == View.GONE);
        // Destroyed now because open() below replaces controller.
        controller.pause().stop().destroy();
        ChatActivity activity = open(false, b);
        type(activity, "one");
        type(activity, "two");
        sendFromB(1, "", "three");
        long last = sendFromB(1, "", "four");
        // Waits for all four rows and for B's last message to be stored under its mid, so nothing
        // is still being written when A logs out.
        AppTestRule.waitFor(() -> rows(activity).size() == 4 && APP.Companion.getInstance().getChatDao().findById(last) != null);
        controller.pause().stop().destroy();
        main.pause().stop().destroy();

        ChatPresenter.reset();
        // The stored history must survive this logout.
        APP.Companion.getInstance().logout();
        rule.signIn("13800000001");
        // Own texts and received texts appear in the order they were sent.
        assertEquals(Arrays.asList("one", "two", "three", "four"), texts(open(false, b)));
        controller.pause().stop().destroy();
        assertEquals(Collections.singletonList("hi all"), texts(open(true, group.gid)));
    }

    @Test
    public void picturesAndVoiceFromBShowAsImageAndVoiceItems() throws Exception {
        ChatActivity activity = open(false, b);
        // A picture (mt 2) and then a voice (mt 4), each with its JSON; the rows keep that order.
        sendFromB(2, "{\"file\":\"f1\",\"pw\":10,\"ph\":10}", "");
        sendFromB(4, "{\"file\":\"f2\",\"tid\":3}", "");

        AppTestRule.waitFor(() -> rows(activity).size() == 2);
        assertTrue(rows(activity).get(0) instanceof ItemReceiveImage);
        assertTrue(rows(activity).get(1) instanceof ItemReceiveVoice);
    }

    @Test
    public void aRecalledMessageBecomesTheRecallNotice() throws Exception {
        ChatActivity activity = open(false, b);
        long mid = sendFromB(1, "", "oops");
        AppTestRule.waitFor(() -> rows(activity).size() == 1);
        assertTrue(rows(activity).get(0) instanceof ItemReceiveText);

        // Call 520 recalls B's message by mid, and the row turns into a SystemItem carrying the
        // recall notice.
        peerB.call(520, Pbmsg.MessageRecall.newBuilder().setIt(Pbct.IdTypes.IT_Uid).setTid(a).setMid(mid).build());
        AppTestRule.waitFor(() -> rows(activity).get(0) instanceof SystemItem);
        TextView notice = rows(activity).get(0).findViewById(R.id.notice);
        assertTrue(notice.getText().toString().endsWith("撤回了一条消息"));

        // A recalls its own message from the long-press menu: B is told
        type(activity, "mine");
        // The mid B received is kept so the recall event can be checked against it.
        long sent = received(peerB).getMid();
        rows(activity).get(1).findViewById(R.id.tv_text).performLongClick();
        pick(activity, R.string.chat_menu_recall);
        Pbmsg.MessageContent event = received(peerB);
        // A's recall reaches B as a message whose md is the text "EventMessageRecall" and whose
        // data is an EventMessageRecall with the mid.
        assertEquals("EventMessageRecall", event.getMd().toStringUtf8());
        assertEquals(sent, Pbem.EventMessageRecall.parseFrom(event.getData()).getMid());
        // A's own row turns into a notice as well.
        AppTestRule.waitFor(() -> rows(activity).get(1) instanceof SystemItem);
    }

    @Test
    public void aGroupMessageReachesEveryMember() throws Exception {
        long c = rule.addUser("13800000003", "Cleo");
        Store.Group group = rule.server.store().addGroup("trip", a, Pbgroup.GroupTypes.GT_Normal, Pbct.GroupJoinTypes.GJT_None);
        group.members.add(b);
        group.members.add(c);
        // try-with-resources closes C's peer; B's peer is closed by tearDown.
        try (Peer peerC = rule.peer(c)) {
            ChatActivity activity = open(true, group.gid);
            type(activity, "hi all");
            for (Peer peer : new Peer[]{peerB, peerC}) {
                Pbmsg.MessageContent msg = received(peer);
                // Each member receives the text together with the group's gid.
                assertEquals(group.gid, msg.getGid());
                assertEquals("hi all", msg.getData().toStringUtf8());
            }
        }
    }

    @Test
    public void aQuitInTheOpenGroupChatShowsItsNoticeAndLeavesTheStoredMembers() throws Exception {
        Store.Group group = rule.server.store().addGroup("trip", a, Pbgroup.GroupTypes.GT_Normal, Pbct.GroupJoinTypes.GJT_None);
        group.members.add(b);
        // The group is stored locally with members A and B before the chat opens.
        APP.Companion.getInstance().getFollowDao().insertOrReplace(new GroupInfo().setGid(group.gid).setName("trip")
                .setMembers(new ArrayList<>(group.members)));
        // MainActivity stays alive for the whole test and is destroyed in finally.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            ChatActivity activity = open(true, group.gid);
            // Call 1027 with a GroupQuit for the group, made as B.
            peerB.call(1027, Pbgroup.GroupQuit.newBuilder().setGid(group.gid).build());
            AppTestRule.waitFor(() -> rows(activity).size() == 1);
            assertEquals("\"Bob\"退出群聊", ((TextView) rows(activity).get(0).findViewById(R.id.notice)).getText().toString());
            // B is removed from the stored member list, leaving only A.
            assertEquals(Arrays.asList(a), APP.Companion.getInstance().getFollowDao().findById(group.gid).getMembers());
        } finally {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void aGroupNotStoredYetIsTitledByItsNameAndRetitledOnARename() throws Exception {
        Store.Group group = rule.server.store().addGroup("trip", a, Pbgroup.GroupTypes.GT_Normal, Pbct.GroupJoinTypes.GJT_None);
        group.members.add(b);
        // No GroupInfo is stored for this group, so the title has to come from the server.
        TextView title = open(true, group.gid).findViewById(R.id.tv_title);
        AppTestRule.waitFor(() -> "trip".equals(title.getText().toString()));
        // Call 1034 with a new name renames the group, and the open chat's title follows.
        peerB.call(1034, Pbgroup.GroupSetGroupInfo.newBuilder().setGid(group.gid).addName("hike").build());
        AppTestRule.waitFor(() -> "hike".equals(title.getText().toString()));
    }

    @Test
    public void aBlankTextIsNotSent() {
        ChatActivity activity = open(false, b);
        // Three spaces count as an empty message.
        type(activity, "   ");
        Toast toast = ShadowToast.getLatestToast();
        // The toast uses a custom view, so its text is read from the view's message TextView.
        assertEquals(activity.getString(R.string.do_not_send_empty_message), ((TextView) toast.getView().findViewById(R.id.message)).getText().toString());
        assertTrue(rows(activity).isEmpty());
        // No 33281 event reached B.
        assertFalse(peerB.events.stream().anyMatch(f -> f.cmd == 33281));
    }

    @Test
    public void clearingTheHistoryInChatSettingsEmptiesTheScreen() {
        // B and one old message from B are stored before the chat opens, so the chat starts with
        // one row.
        APP.Companion.getInstance().getUserDao().insertOrReplace(new DBUser().setUid(b).setName("Bob").setFriend(true));
        APP.Companion.getInstance().getChatDao().saveInTx(new DBChatHistory().setFromId(b).setToId(a).setMid(7L)
                .setMessageType(1).setData("old").setTimestamp(Store.now()));
        ChatActivity activity = open(false, b);
        assertEquals(1, rows(activity).size());

        activity.findViewById(R.id.btn_setting).performClick();
        // The settings page is built from the intent the setting button started.
        Intent settingsIntent = shadowOf(activity).getNextStartedActivity();
        ActivityController<ChatSettingActivity> settings = Robolectric.buildActivity(ChatSettingActivity.class, settingsIntent).setup();
        // The chat is paused and stopped, as it would be under the settings page.
        controller.pause().stop();
        // The clear is then confirmed with the positive button of the dialog that follows.
        settings.get().findViewById(R.id.clear_memory).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settings.pause().stop().destroy();
        // When the chat comes back, it must no longer show the cleared rows.
        controller.restart().start().resume();

        assertTrue(rows(activity).isEmpty());
    }

    @Test
    public void aForwardedMessageReachesC() throws Exception {
        try (Peer peerC = cleo()) {
            ChatActivity activity = open(false, b);
            sendFromB(1, "", "pass it on");
            AppTestRule.waitFor(() -> rows(activity).size() == 1);
            // Long-pressing the received row's text opens its menu.
            forwardToCleo(activity, rows(activity).get(0).findViewById(R.id.tv_text));

            Pbmsg.MessageContent msg = received(peerC);
            assertEquals(a, msg.getFid());
            // C receives the text from A, not from B.
            assertEquals("pass it on", msg.getData().toStringUtf8());
        }
    }

    @Test
    public void aPictureASentIsForwardedByItsFid() throws Exception {
        try (Peer peerC = cleo()) {
            ChatActivity activity = open(false, b);
            String fid = sendPicture(activity);
            // The forwarded picture keeps the fid of A's upload.
            forwardToCleo(activity, rows(activity).get(0).findViewById(R.id.img_image));
            assertEquals(fid, JsonUtils.fromJson(received(peerC).getMd().toStringUtf8(), ChatPicBean.class).getFile());
        }
    }

    /** C, A's friend, signed in as a peer. */
    private Peer cleo() throws Exception {
        // C is added both on the server and as a local friend, so the forwarding search can find
        // her by name.
        long c = rule.addUser("13800000003", "Cleo");
        APP.Companion.getInstance().getUserDao().insertOrReplace(new DBUser().setUid(c).setName("Cleo").setFriend(true));
        return rule.peer(c);
    }

    /** Forwards the message of that view from its long-press menu to Cleo, found by her name. */
    private static void forwardToCleo(ChatActivity activity, View view) {
        view.performLongClick();
        pick(activity, R.string.chat_menu_forward);
        forwardTo(shadowOf(activity).getNextStartedActivity(), "Cleo");
        // The dialog's send button confirms the forward.
        ShadowDialog.getLatestDialog().findViewById(R.id.send).performClick();
    }

    /** Opens the forwarding screen of that intent and taps the chat found by that name. */
    private static void forwardTo(Intent intent, String name) {
        // Builds the forwarding screen from the given intent, which can come from a menu or carry
        // a share.
        ForwardingMessageActivity forward = Robolectric.buildActivity(ForwardingMessageActivity.class, intent).setup().get();
        ((EditText) forward.findViewById(R.id.search)).setText(name);
        // The first result after the search is tapped, so the name must match only the chat that
        // is wanted.
        RecyclerView found = forward.findViewById(R.id.rv_search);
        AppTestRule.layOut(found, 1920);
        found.getChildAt(0).findViewById(R.id.item_root).performClick();
    }

    /** A PNG of the given size, stored on the server as an uploaded file: its fid. */
    private String picture(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank image of that size, encoded as PNG.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return rule.server.store().addFile("p.png", "image/png", out.toByteArray());
    }

    /**
     * B sends two pictures; tapping the second opens the preview holding both, positioned at index
     * 1.
     */
    @Test
    public void tappingAPictureOpensThePicturesOfTheChatAtIt() throws Exception {
        ChatActivity activity = open(false, b);
        sendFromB(2, "{\"file\":\"" + picture(40, 30) + "\",\"pw\":40,\"ph\":30}", "");
        sendFromB(2, "{\"file\":\"" + picture(20, 90) + "\",\"pw\":20,\"ph\":90}", "");
        AppTestRule.waitFor(() -> rows(activity).size() == 2);
        rows(activity).get(1).findViewById(R.id.img_image).performClick();

        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), preview.getComponent().getClassName());
        PicturePreviewActivity pictures = Robolectric.buildActivity(PicturePreviewActivity.class, preview).setup().get();
        ViewPager pager = pictures.findViewById(R.id.preview_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // the second is a long picture (taller than three widths): it shows in the zoomable long view
        AppTestRule.waitFor(() -> {
            // Each page must have loaded its picture into the view it shows: the long view for 20
            // by 90, since 90 exceeds three widths (60), and the photo view for 40 by 30.
            for (int i = 0; i < pager.getChildCount(); i++) {
                SubsamplingScaleImageView longImg = pager.getChildAt(i).findViewById(R.id.longImg);
                PhotoView photo = pager.getChildAt(i).findViewById(R.id.preview_image);
                if (!(longImg.getVisibility() == View.VISIBLE ? longImg.hasImage() : photo.getDrawable() != null)) {
                    return false;
                }
            }
            // The wait ends only once both pages exist.
            return pager.getChildCount() == 2;
        });
        pager.setCurrentItem(0);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aPictureIsSavedToThePhoneFromItsLongPressMenu() throws Exception {
        String fid = picture(40, 30);
        // Storage permissions are granted up front so that saving does not wait on a permission
        // request.
        shadowOf(APP.Companion.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ArrayList<ChatPicBean> list = new ArrayList<>(Collections.singletonList(new ChatPicBean().setFile(fid).setPw(40).setPh(30)));
        // The preview opens straight from an intent holding one picture, with no chat behind it.
        PicturePreviewActivity preview = Robolectric.buildActivity(PicturePreviewActivity.class,
                new Intent().putParcelableArrayListExtra("intent_to_preview_images", list)).setup().get();
        ViewPager pager = preview.findViewById(R.id.preview_pager);
        PhotoView photo = pager.getChildAt(0).findViewById(R.id.preview_image);
        AppTestRule.waitFor(() -> photo.getDrawable() != null);

        // a press held on the picture
        photo.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A down event with no up event, followed by a second of idle time, turns the touch into a
        // long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppTestRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).performClick();

        // The file is expected in Constants.picturesDir, under the name MediaFileUtils builds from
        // the fid's resolved URL.
        File saved = new File(Constants.picturesDir, MediaFileUtils.buildFileName(MediaFileUtils.resolveUrl(fid)));
        AppTestRule.waitFor(saved::exists);
        AppTestRule.waitFor(() -> ShadowToast.getLatestToast() != null && preview.getString(R.string.hw_download_success)
                .contentEquals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText()));
        // The saved file has the same length as the server's copy.
        assertEquals(rule.server.store().file(fid).data.length, saved.length());
    }

    @Test
    public void aVoiceFromBPlaysOnTap() throws Exception {
        // Every source the player opens reports a length of 3000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ChatActivity activity = open(false, b);
        byte[] voice = {7, 7, 7};
        sendFromB(4, "{\"file\":\"" + rule.server.store().addFile("v.amr", "audio/amr", voice) + "\",\"tid\":3}", "");
        AppTestRule.waitFor(() -> rows(activity).size() == 1);
        try {
            rows(activity).get(0).findViewById(R.id.voice).performClick();
            // the clip is downloaded first, then played from the downloaded file
            AppTestRule.waitFor(AudioPlayer::isPlaying);
            // The player's source file holds the same bytes the server stores.
            assertTrue(Arrays.equals(voice, Files.readAllBytes(new File(AudioPlayer.getCurrentSource()).toPath())));
        } finally {
            // AudioPlayer is static, so it is stopped even when an assertion fails.
            AudioPlayer.stop();
        }
    }

    @Test
    public void aVideoFromBOpensInTheVideoPreviewOnTap() throws Exception {
        ChatActivity activity = open(false, b);
        byte[] video = {9, 9, 9};
        sendFromB(3, "{\"file\":\"" + rule.server.store().addFile("v.mp4", "video/mp4", video) + "\",\"pw\":40,\"ph\":30}", "");
        AppTestRule.waitFor(() -> rows(activity).size() == 1);
        rows(activity).get(0).findViewById(R.id.img_play).performClick();

        // the video is downloaded first, then the preview opens on the downloaded file
        AppTestRule.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // peek left the intent in place, so it can be taken here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<VideoPreviewActivity> preview = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup();
        try {
            ViewPager pager = preview.get().findViewById(R.id.preview);
            assertEquals(1, pager.getAdapter().getCount());
            JzvdStd player = pager.findViewById(R.id.videoView);
            assertEquals(View.VISIBLE, player.getVisibility());
            // The player's URL is the path of the downloaded copy, which holds the server's bytes.
            assertTrue(Arrays.equals(video, Files.readAllBytes(new File(player.jzDataSource.getCurrentUrl().toString()).toPath())));
        } finally {
            preview.pause().stop().destroy();
        }
    }

    @Test
    public void aBurningTextGoesTenSecondsAfterItIsOpened() throws Exception {
        ChatActivity activity = open(false, b);
        // An md of {"isFire":true} marks a burning text.
        long mid = sendFromB(1, "{\"isFire\":true}", "secret");
        AppTestRule.waitFor(() -> rows(activity).size() == 1);
        assertEquals(View.VISIBLE, rows(activity).get(0).findViewById(R.id.icon_burn).getVisibility());
        // unopened, it stays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Eleven seconds pass while the row is unopened, and it is still there.
        assertEquals(1, rows(activity).size());

        rows(activity).get(0).findViewById(R.id.tv_text).performClick();
        // Opening the text sends B a read event (33284) that lists its mid.
        assertTrue(Pbmsg.MessageReadEvent.parseFrom(peerB.event(33284).body).getMidsList().contains(mid));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds after opening, the countdown is showing.
        assertEquals(View.VISIBLE, rows(activity).get(0).findViewById(R.id.tv_countdown).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Eleven seconds after opening, past the ten, the row is gone.
        assertTrue(rows(activity).isEmpty());
    }

    @Test
    public void aTextTheServerRefusedIsResentFromItsFailedMark() throws Exception {
        // With this relation the server refuses A's text, so the row shows its failed mark.
        rule.server.store().setRel(b, a, Store.BLACK, 0);
        ChatActivity activity = open(false, b);
        type(activity, "again");
        AppTestRule.waitFor(() -> rows(activity).get(0).findViewById(R.id.failed).getVisibility() == View.VISIBLE);

        // The relation is set the other way round, and the resend below gets through.
        rule.server.store().setRel(b, a, 0, Store.BLACK);
        rows(activity).get(0).findViewById(R.id.failed).performClick();
        // The resend is confirmed in the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals("again", received(peerB).getData().toStringUtf8());
        AppTestRule.waitFor(() -> rows(activity).get(0).findViewById(R.id.failed).getVisibility() == View.GONE);
    }

    @Test
    public void aFriendsCardPickedFromTheFriendsReachesB() throws Exception {
        long c = rule.addUser("13800000003", "Cleo");
        APP.Companion.getInstance().getUserDao().insertOrReplace(new DBUser().setUid(c).setName("Cleo").setFriend(true));
        ChatActivity activity = open(false, b);
        // Entry 4 opens the friend picker.
        extend(activity, 4);

        FriendsSelectActivity select = Robolectric.buildActivity(FriendsSelectActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView friends = select.findViewById(R.id.rv_members);
        AppTestRule.layOut(friends, 1920);
        for (int i = 0; i < friends.getChildCount(); i++) {
            // Taps the row whose nick is Cleo.
            if ("Cleo".contentEquals(((TextView) friends.getChildAt(i).findViewById(R.id.tv_nick)).getText())) {
                friends.getChildAt(i).findViewById(R.id.item_root).performClick();
            }
        }
        assertTrue(select.isFinishing());
        // A layout pass after the picker closes.
        rows(activity);

        Pbmsg.MessageContent msg = received(peerB);
        assertEquals(6, msg.getMt());
        // The card (mt 6) carries Cleo's uid as its userID.
        assertEquals(c, JsonUtils.fromJson(msg.getMd().toStringUtf8(), ShareCardBean.class).getUserID().longValue());
    }

    @Test
    public void aMeetupSharedToBReachesItAsAMeetupCard() throws Exception {
        // B is stored as a local friend so the forwarding search finds Bob.
        APP.Companion.getInstance().getUserDao().insertOrReplace(new DBUser().setUid(b).setName("Bob").setFriend(true));
        ShareMessageBean share = new ShareMessageBean().setOutside(false).setGroup(true).setId(77L).setWoYue(true)
                .setShare(new WYShareBean().setCity("Hangzhou").setID(77L).setSubtitle("hike").setTime(Store.now()));
        // The share goes through the forwarding screen alone, with no chat opened.
        forwardTo(new Intent().putExtra("intent_to_share_message", share), "Bob");

        Pbmsg.MessageContent msg = received(peerB);
        // The meetup card arrives as mt 9, with its subtitle and ID kept.
        assertEquals(9, msg.getMt());
        WYShareBean card = JsonUtils.fromJson(msg.getMd().toStringUtf8(), WYShareBean.class);
        assertEquals("hike", card.getSubtitle());
        assertEquals(77L, card.getID());
    }

    @Test
    public void aMeetupCardFromBOpensThatMeetupOnTap() throws Exception {
        ChatActivity activity = open(false, b);
        // The card's JSON names meetup ID 77.
        sendFromB(9, "{\"ID\":77,\"subtitle\":\"hike\",\"city\":\"Hangzhou\",\"time\":" + Store.now() + "}", "");
        AppTestRule.waitFor(() -> rows(activity).size() == 1);
        rows(activity).get(0).findViewById(R.id.pop).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(WoYueDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the card's ID as its gid extra.
        assertEquals(77L, detail.getLongExtra("intent_to_wy_detail_gid", 0));
    }

    @Test
    public void anAtTypedInAGroupPicksAMemberWhoIsNamedInTheMessage() throws Exception {
        APP.Companion.getInstance().getUserDao().insertOrReplace(new DBUser().setUid(b).setName("Bob").setFriend(true));
        Store.Group group = rule.server.store().addGroup("trip", a, Pbgroup.GroupTypes.GT_Normal, Pbct.GroupJoinTypes.GJT_None);
        group.members.add(b);
        APP.Companion.getInstance().getFollowDao().insertOrReplace(new GroupInfo().setGid(group.gid).setName("trip")
                .setMembers(new ArrayList<>(group.members)));
        ChatActivity activity = open(true, group.gid);
        EditText input = activity.findViewById(R.id.et_sendmessage);
        input.setText("@");
        // Typing "@" with the cursor after it starts the member picker for a result.
        input.setSelection(1);

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        AppointSelectActivity select = Robolectric.buildActivity(AppointSelectActivity.class, pick.intent).setup().get();
        RecyclerView members = select.findViewById(R.id.rv_members);
        AppTestRule.layOut(members, 1920);
        // The first member row is Bob, as the input check below confirms.
        members.getChildAt(0).performClick();
        // The picker's result code and intent are passed back to the chat from the picker's
        // shadow.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The picked name follows the @, with a trailing space.
        assertEquals("@Bob ", input.getText().toString());

        activity.findViewById(R.id.btn_send).performClick();
        rows(activity);
        SingleText text = JsonUtils.fromJson(received(peerB).getMd().toStringUtf8(), SingleText.class);
        // The md JSON lists Bob's uid as the first appointed member.
        assertEquals(b, text.getAppoint().get(0).getUid());
    }

    @Test
    public void aTextIsCopiedThenDeletedFromItsLongPressMenu() throws Exception {
        ChatActivity activity = open(false, b);
        sendFromB(1, "", "note this");
        AppTestRule.waitFor(() -> rows(activity).size() == 1);
        rows(activity).get(0).findViewById(R.id.tv_text).performLongClick();
        pick(activity, R.string.chat_menu_copy);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // Copy places the text on the system clipboard.
        assertEquals("note this", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        rows(activity).get(0).findViewById(R.id.tv_text).performLongClick();
        pick(activity, R.string.chat_menu_delete);
        // Delete empties the adapter, not only the screen.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    @Test
    public void theMenuReopenedAfterATouchOutsideActsOnItsOwnMessage() throws Exception {
        ChatActivity activity = open(false, b);
        sendFromB(1, "", "theirs");
        AppTestRule.waitFor(() -> rows(activity).size() == 1);
        type(activity, "mine");
        long sent = received(peerB).getMid();
        rows(activity).get(0).findViewById(R.id.tv_text).performLongClick();
        // a touch outside closes the menu
        shadowOf(activity.getApplication()).getLatestPopupWindow().dismiss();
        // The second long-press opens a new menu, and the recall must act on that row's message,
        // A's own "mine", not on the row pressed first.
        rows(activity).get(1).findViewById(R.id.tv_text).performLongClick();
        pick(activity, R.string.chat_menu_recall);
        // The recall B receives carries the mid of "mine".
        assertEquals(sent, Pbem.EventMessageRecall.parseFrom(received(peerB).getData()).getMid());
    }

    @Test
    public void theNewestTenShowFirstAndAPullBringsTheOlderOnes() {
        // Twelve stored messages from B, with mids 1 to 12.
        for (long mid = 1; mid <= 12; mid++) {
            APP.Companion.getInstance().getChatDao().saveInTx(new DBChatHistory().setFromId(b).setToId(a).setMid(mid)
                    .setMessageType(1).setData("m" + mid).setTimestamp(Store.now()));
        }
        ChatActivity activity = open(false, b);
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Only the newest ten are loaded when the chat opens.
        assertEquals(10, recycler.getAdapter().getItemCount());
        // The pull is made by calling the layout's private listener directly.
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        AppTestRule.waitFor(() -> recycler.getAdapter().getItemCount() == 12);
        // After the pull all twelve are loaded, and the oldest, m1, comes first.
        assertEquals("m1", ((TextView) rows(activity).get(0).findViewById(R.id.tv_text)).getText().toString());
    }

    @Test
    public void aLocationPickedOnTheMapReachesBWithItsPlaceAndMapPicture() throws Exception {
        // A single place near the device's spot; tearDown empties the static list again.
        PoiItem mall = new PoiItem("春熙路商场", new LatLonPoint(30.657, 104.080), "春熙路商场", "锦江区1号");
        mall.setTypeCode("060100");
        mall.setProvinceName("四川省");
        mall.setCityName("成都市");
        mall.setAdName("锦江区");
        mall.setAdCode("510104");
        Places.set(Collections.singletonList(mall));
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(30.656);
        fix.setLongitude(104.079);
        fix.setAoiName("春熙路");
        fix.setAddress("锦江区春熙路");
        fix.setProvince("四川省");
        fix.setCity("成都市");
        fix.setDistrict("锦江区");
        fix.setAdCode("510104");
        // The device's own fix; its AOI name is what the first picked entry and the sent addrName
        // must show.
        AMapLocationClient.setDeviceFix(fix);
        // the map's tiles come from AMap's servers: none is fetched here
        MapsInitializer.setNetworkEnable(false);
        ChatActivity activity = open(false, b);
        // Entry 3 opens the location picker.
        extend(activity, 3);

        mapping = Robolectric.buildActivity(LocationActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // The picker's first fragment holds the list of places.
        LocationFragment places = (LocationFragment) mapping.get().getSupportFragmentManager().getFragments().get(0);
        // the device's own spot comes first, picked
        AppTestRule.waitFor(() -> places.getSelectedItem() != null && "春熙路".equals(places.getSelectedItem().getTitle()));
        // Sends the picked place.
        mapping.get().findViewById(R.id.btn_handle).performClick();
        // the map's picture is uploaded, then the message sent
        AppTestRule.waitFor(() -> mapping.get().isFinishing() && rows(activity).size() == 1
                && rows(activity).get(0).findViewById(R.id.progress).getVisibility() == View.GONE);

        Pbmsg.MessageContent msg = received(peerB);
        assertEquals(5, msg.getMt());
        ShareLocationBean sent = JsonUtils.fromJson(msg.getMd().toStringUtf8(), ShareLocationBean.class);
        assertEquals("春熙路", sent.getAddrName());
        // The latitude is the device fix's 30.656, not the mall's 30.657.
        assertEquals(30.656, sent.getLatitude(), 1e-9);
        // The map picture was uploaded as its own file.
        assertTrue(rule.server.store().file(sent.getPic()).data.length > 0);
    }
}
