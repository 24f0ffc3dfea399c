/*
 * Drives the chat path through real activities against a backend server started once for the
 * class. Each test signs in one phone number and logs in a second as the peer. The numbers differ
 * between tests, so accounts on the shared server stay apart. The blacklist checks ask the IM
 * client directly, so they verify what the service recorded, not only what the buttons show.
 */
package com.pelvibex.like.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.widget.TextView;

import com.pelvibex.like.R;
import com.pelvibex.like.core.LoginResponse;
import com.pelvibex.like.utils.Backend;
import com.pelvibex.like.utils.Backend.Reply;
import com.pelvibex.like.utils.Screens;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.BlacklistStatus;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

/** Chat from a user's page: the conversation screen, then blocking and reporting its peer. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Backend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static BlacklistStatus blacklisted(String userId) {
        // A one-slot array lets the anonymous callback hand its result out. The value is read
        // right after the call, so a callback that has not run yet, or a call to onError, leaves
        // null and the assertion fails.
        final BlacklistStatus[] status = {null};
        RongIMClient.getInstance().getBlacklistStatus(userId, new RongIMClient.ResultCallback<BlacklistStatus>() {
            @Override
            public void onSuccess(BlacklistStatus s) {
                status[0] = s;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        return status[0];
    }

    private static ConversationActivity chatWith(LoginResponse peer) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class);
        // The page gets the peer's id as a string extra.
        intent.putExtra("user_id", String.valueOf(peer.user_id));
        UserCenterActivity page = Screens.start(UserCenterActivity.class, intent);
        // The private-chat button opens the conversation that Screens.next returns.
        Screens.click(page.findViewById(R.id.ib_priChat));
        return Screens.next(page, ConversationActivity.class);
    }

    @Test
    public void aUserPageOpensTheChatWhichConnectsAndBlocksThePeerFromItsMenu() {
        Screens.signIn("13800000721");
        LoginResponse peer = Backend.login("13800000722");
        Reply info = new Reply();
        ServerFunction.getUserInfo(peer.session_token, peer.user_id, info);
        // The nickname comes from the server, so the expected title does not depend on how the
        // account was named.
        String nickname = info.json().getAsJsonObject("data").get("nickname").getAsString();

        ConversationActivity chat = chatWith(peer);
        assertEquals("与" + nickname + "聊天中", ((TextView) chat.findViewById(R.id.im_title)).getText().toString());
        // Opening the chat has stored a non-empty IM token and connected.
        assertNotEquals("", ShareUtil.getStringData(chat, "IM_TOKEN", ""));
        assertEquals(ConnectionStatus.CONNECTED, RongIMClient.getInstance().getCurrentConnectionStatus());

        // The right title-bar button opens the block and report menu.
        Screens.click(chat.findViewById(R.id.im_bt_right));
        AddBlackActivity menu = Screens.next(chat, AddBlackActivity.class);
        TextView block = (TextView) menu.findViewById(R.id.bt_add_black);
        Screens.click(block);
        assertEquals("加入黑名单成功", ShadowToast.getTextOfLatestToast());
        assertEquals(BlacklistStatus.IN_BLACK_LIST, blacklisted(String.valueOf(peer.user_id)));

        // a new menu reads the status back: its button now removes
        Screens.click(chat.findViewById(R.id.im_bt_right));
        AddBlackActivity again = Screens.next(chat, AddBlackActivity.class);
        TextView unblock = (TextView) again.findViewById(R.id.bt_add_black);
        // The label on the fresh menu reflects the stored status, and it flips back after the
        // second click.
        assertEquals(again.getString(R.string.im_remove_black), unblock.getText().toString());
        Screens.click(unblock);
        assertEquals(BlacklistStatus.NOT_IN_BLACK_LIST, blacklisted(String.valueOf(peer.user_id)));
        assertEquals(again.getString(R.string.im_add_black), unblock.getText().toString());
    }

    @Test
    public void theMenuReportsThePeerWithTheChosenReason() {
        Screens.signIn("13800000723");
        LoginResponse peer = Backend.login("13800000724");
        ConversationActivity chat = chatWith(peer);
        Screens.click(chat.findViewById(R.id.im_bt_right));
        AddBlackActivity menu = Screens.next(chat, AddBlackActivity.class);

        Screens.click(menu.findViewById(R.id.bt_im_report));
        // The report reasons appear in a popup window, found as the latest one the application
        // shadow recorded.
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Screens.click(popup.getContentView().findViewById(R.id.bt_report_Insult));
        assertEquals("感谢您的举报", ShadowToast.getTextOfLatestToast());
    }

    /** Without an IM connection the service refuses: an error toast, and the button still adds. */
    @Test
    public void blockingWhileIMIsOfflineFailsAndKeepsTheButton() {
        Screens.signIn("13800000725");
        LoginResponse peer = Backend.login("13800000726");
        // No chat was opened in this test, so IM is still disconnected.
        assertEquals(ConnectionStatus.DISCONNECTED, RongIMClient.getInstance().getCurrentConnectionStatus());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddBlackActivity.class);
        // The menu is started directly with the peer as targetId, skipping the conversation
        // screen.
        intent.putExtra("targetId", String.valueOf(peer.user_id));
        AddBlackActivity menu = Screens.start(AddBlackActivity.class, intent);

        TextView block = (TextView) menu.findViewById(R.id.bt_add_black);
        Screens.click(block);
        assertEquals("出错了，请稍后再试", ShadowToast.getTextOfLatestToast());
        // A failed block leaves the label on adding.
        assertEquals(menu.getString(R.string.im_add_black), block.getText().toString());
    }
}
